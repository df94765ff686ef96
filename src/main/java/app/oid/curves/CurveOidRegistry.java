/*
 * Declares constant identifiers as f_2 objects. Two roots are built from dotted strings, groups of
 * fields are derived from each root by calling i with an arc string, and two fields are built from
 * Bouncy Castle X9ObjectIdentifiers values. Interface fields are implicitly public static final
 * and initialize in declaration order, so each root must appear above every field that calls i on
 * it.
 */
package app.oid.curves;

import d2.f_2;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Interface of OID definitions under 1.3.132.
 */
public interface CurveOidRegistry {
    /** OID "1.3.132.0" **/
    f_2 secgRoot =  new f_2("1.3.132.0");

    /**
     * Arc strings run 1 through 10, then 15 to 17, then 22 to 39; the values 11 to 14 and 18 to 21
     * have no field here.
     */
    f_2 secgArc1 = secgRoot.i("1");
    f_2 secgArc2 = secgRoot.i("2");
    f_2 secgArc3 = secgRoot.i("3");
    f_2 secgArc4 = secgRoot.i("4");
    f_2 secgArc5 = secgRoot.i("5");
    f_2 secgArc6 = secgRoot.i("6");
    f_2 secgArc7 = secgRoot.i("7");
    f_2 secgArc8 = secgRoot.i("8");
    f_2 secgArc9 = secgRoot.i("9");

    f_2 secgArc10 = secgRoot.i("10");

    f_2 secgArc15 = secgRoot.i("15");
    f_2 secgArc16 = secgRoot.i("16");
    f_2 secgArc17 = secgRoot.i("17");

    f_2 secgArc22 = secgRoot.i("22");
    f_2 secgArc23 = secgRoot.i("23");
    f_2 secgArc24 = secgRoot.i("24");
    f_2 secgArc25 = secgRoot.i("25");
    f_2 secgArc26 = secgRoot.i("26");
    f_2 secgArc27 = secgRoot.i("27");
    f_2 secgArc28 = secgRoot.i("28");
    f_2 secgArc29 = secgRoot.i("29");
    f_2 secgArc30 = secgRoot.i("30");
    f_2 secgArc31 = secgRoot.i("31");
    f_2 secgArc32 = secgRoot.i("32");
    f_2 secgArc33 = secgRoot.i("33");
    f_2 secgArc34 = secgRoot.i("34");
    f_2 secgArc35 = secgRoot.i("35");
    f_2 secgArc36 = secgRoot.i("36");
    f_2 secgArc37 = secgRoot.i("37");
    f_2 secgArc38 = secgRoot.i("38");
    f_2 secgArc39 = secgRoot.i("39");

    /**
     * These two come from X9ObjectIdentifiers rather than secgRoot, so initializing this interface also
     * initializes X9ObjectIdentifiers. If that fails, no field here can be used.
     */
    f_2 secgSignatureS = new f_2(X9ObjectIdentifiers.prime192v1.getId());
    /**
     * getId yields the identifier's dotted string, which is rebuilt as an f_2 so these fields
     * share the type of the others.
     */
    f_2 secgSignatureB0 = new f_2(X9ObjectIdentifiers.prime256v1.getId());


    /** OID "1.3.132.1" **/
    f_2 ecRoot =  new f_2("1.3.132.1");

    /**
     * Each of these passes a two-part string such as "11.0" to i in one call, rather than deriving
     * it through an intermediate field.
     */
    f_2 ecArc11_0 = ecRoot.i("11.0");
    f_2 ecArc11_1 = ecRoot.i("11.1");
    f_2 ecArc11_2 = ecRoot.i("11.2");
    f_2 ecArc11_3 = ecRoot.i("11.3");

    f_2 ecArc14_0 = ecRoot.i("14.0");
    f_2 ecArc14_1= ecRoot.i("14.1");
    f_2 ecArc14_2 = ecRoot.i("14.2");
    f_2 ecArc14_3= ecRoot.i("14.3");

    f_2 ecArc15_0 = ecRoot.i("15.0");
    f_2 ecArc15_1 = ecRoot.i("15.1");
    f_2 ecArc15_2 = ecRoot.i("15.2");
    f_2 ecArc15_3 = ecRoot.i("15.3");

    f_2 ecArc16_0 = ecRoot.i("16.0");
    f_2 ecArc16_1 = ecRoot.i("16.1");
    f_2 ecArc16_2 = ecRoot.i("16.2");
    f_2 ecArc16_3 = ecRoot.i("16.3");
}
