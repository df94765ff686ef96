/*
 * Declares constant f_2 identifiers under one root by chaining i calls. Most fields call i on
 * isoArc1 with multi-part arc strings. A few call it on an intermediate field instead, such as
 * arc1_6_1 and arc1_6_2 on arc1_6.
 */
package app.oid.registry;

import d2.f_2;

/**
 * Interface of defined OIDs.
 */
public interface OidRegistry {
    /** OID "1.2.643.7" **/
    f_2 rootOid =  new f_2("1.2.643.7");
    f_2 isoArc1 = rootOid.i("1");

    f_2 arc1_2 = isoArc1.i("1.2.2");
    f_2 arc1_3 = isoArc1.i("1.2.3");

    f_2 arc1_4_1 = isoArc1.i("1.4.1");
    f_2 arc1_4_2 = isoArc1.i("1.4.2");

    f_2 arc1_1_1 = isoArc1.i("1.1.1");
    f_2 arc1_1_2 = isoArc1.i("1.1.2");
    f_2 arc1_3_2 = isoArc1.i("1.3.2");
    f_2 arc1_3_3 = isoArc1.i("1.3.3");

    f_2 arc1_6 = isoArc1.i("1.6");
    /**
     * This depends on arc1_6 being declared above it, since interface fields initialize in order.
     */
    f_2 arc1_6_1 = arc1_6.i("1");
    f_2 arc1_6_2 = arc1_6.i("2");

    f_2 arc2_1_1 = isoArc1.i("2.1.1");
    f_2 arc2_1_1_1 = arc2_1_1.i("1");

    f_2 arc2_1_2 = isoArc1.i("2.1.2");
    f_2 arc2_1_2_1 = arc2_1_2.i("1");
    f_2 arc2_1_2_2 = arc2_1_2.i("2");
    f_2 arc2_1_2_3 = arc2_1_2.i("3");

    f_2 arc2_5_1_1 = isoArc1.i("2.5.1.1");
}
