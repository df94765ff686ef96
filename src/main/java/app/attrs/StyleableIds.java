/*
 * Holds fixed tables of attribute ids as public static final int arrays, one array per styleable
 * entity, with no methods and no instance state, so readers reach each table directly through the
 * class. Within each non-empty array the ids run in strictly ascending order, which puts the
 * smaller ids (those starting 1684…) ahead of the larger ones (those starting 2130…) whenever an
 * array holds both. Many ids appear in several arrays at different positions, so an index taken
 * from one array is only meaningful for that same array. Four arrays are empty and two pairs hold
 * identical contents.
 */
package app.attrs;

/**
 * Attribute id sets of the styleable entities: one array of attribute ids for
 * every styleable entity.
 */
public abstract class StyleableIds {

    /**
     * Holds 29 ids, all from the larger range. Five of them, 2130968650, 2130968657, 2130968998,
     * 2130969368 and 2130969470, also appear in attrIds5, but at other positions: 2130968998 sits
     * at index 13 here and at index 3 there. The final modifier only stops the field from being
     * reassigned; the elements can still be written, and because the field is static every reader
     * sees the same single array, so a write here would change it for all of them.
     */
    public static final int[] attrIds1 = new int[]{
            2130968650,
            2130968657,
            2130968658,
            2130968812,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968855,
            2130968871,
            2130968872,
            2130968911,
            2130968998,
            2130969005,
            2130969011,
            2130969012,
            2130969015,
            2130969028,
            2130969046,
            2130969155,
            2130969233,
            2130969278,
            2130969285,
            2130969286,
            2130969364,
            2130969368,
            2130969458,
            2130969470
    };
    /**
     * Single element, so 0 is the only valid index; any other index throws
     * ArrayIndexOutOfBoundsException. The same id also opens attrIds42 and attrIds70 at index 0.
     */
    public static final int[] attrIds2 = new int[]{
            16842931
    };
    /**
     * Single element; 16843071 also appears at index 0 of attrIds26 and at index 11 of attrIds37.
     */
    public static final int[] attrIds3 = new int[]{
            16843071
    };
    /**
     * Empty: length is 0, a loop over it runs zero times, and any indexed read, including index 0,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrIds4 = new int[]{

    };
    /**
     * Six ids; all but 2130968774 also appear in attrIds1, so the two arrays overlap without
     * either containing the other.
     */
    public static final int[] attrIds5 = new int[]{
            2130968650,
            2130968657,
            2130968774,
            2130968998,
            2130969368,
            2130969470
    };
    /**
     * Two ids with a gap between them, both from the larger range.
     */
    public static final int[] attrIds6 = new int[]{
            2130968931,
            2130969034
    };
    /**
     * One small-range id at index 0 followed by seven larger ones, so the larger ids occupy
     * indices 1 through 7.
     */
    public static final int[] attrIds7 = new int[]{
            16842994,
            2130968704,
            2130968705,
            2130969144,
            2130969145,
            2130969229,
            2130969328,
            2130969330
    };
    /**
     * Same six ids in the same order as attrIds121, yet a separate array object: comparing the two
     * fields with == gives false, while java.util.Arrays.equals gives true.
     */
    public static final int[] attrIds8 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * 16843161 sits at index 1 here, at index 0 in attrIds10, and is the only element of
     * attrIds122.
     */
    public static final int[] attrIds9 = new int[]{
            16842960,
            16843161
    };
    /**
     * One small id followed by three ids close together (16843849 to 16843851).
     */
    public static final int[] attrIds10 = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Three ids from the smaller range come first (indices 0 to 2) because of the ascending order,
     * then five from the larger range at indices 3 to 7.
     */
    public static final int[] attrIds11 = new int[]{
            16842964,
            16843919,
            16844096,
            2130968911,
            2130968932,
            2130969134,
            2130969135,
            2130969358
    };
    /**
     * The run 2130969352 to 2130969356 skips 2130969354; that missing id appears in attrIds81
     * instead, so these four positions are not a contiguous id range.
     */
    public static final int[] attrIds12 = new int[]{
            2130969352,
            2130969353,
            2130969355,
            2130969356
    };
    /**
     * Two adjacent ids, 2130969132 and 2130969133, at indices 0 and 1.
     */
    public static final int[] attrIds13 = new int[]{
            2130969132,
            2130969133
    };
    /**
     * One small id at index 0, then three larger ids, two of them adjacent (2130969456 and
     * 2130969457).
     */
    public static final int[] attrIds14 = new int[]{
            16843033,
            2130969343,
            2130969456,
            2130969457
    };
    /**
     * 16843074 at index 0 here also appears at index 2 of attrIds124, followed by three adjacent
     * ids 2130969452 to 2130969454.
     */
    public static final int[] attrIds15 = new int[]{
            16843074,
            2130969452,
            2130969453,
            2130969454
    };
    /**
     * Seven ids, every one from the smaller range, with none from the larger range.
     */
    public static final int[] attrIds16 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * Holds 21 ids. Its first id, 16842804, also heads attrIds16, attrIds27, attrIds86, attrIds131
     * and attrIds134. Four of its later ids, 2130968978, 2130968987, 2130969408 and 2130969436,
     * are also the last four entries of attrIds128, at indices 12 to 15 there.
     */
    public static final int[] attrIds17 = new int[]{
            16842804,
            2130968644,
            2130968645,
            2130968646,
            2130968647,
            2130968648,
            2130968895,
            2130968896,
            2130968897,
            2130968898,
            2130968900,
            2130968901,
            2130968902,
            2130968903,
            2130968956,
            2130968978,
            2130968987,
            2130969068,
            2130969137,
            2130969408,
            2130969436
    };
    /**
     * The largest array in the class, with 127 ids, so valid indices run from 0 to 126; two small
     * ids sit at indices 0 and 1. The long runs have gaps: 2130968589 is skipped between
     * 2130968588 and 2130968590 and appears in attrIds90, and of the skipped 2130968609 to
     * 2130968611, 2130968609 and 2130968611 appear in attrIds90 and 2130968610 in attrIds118.
     */
    public static final int[] attrIds18 = new int[]{
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968612,
            2130968613,
            2130968614,
            2130968615,
            2130968616,
            2130968643,
            2130968680,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130968707,
            2130968708,
            2130968720,
            2130968729,
            2130968782,
            2130968783,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968795,
            2130968796,
            2130968803,
            2130968827,
            2130968868,
            2130968869,
            2130968870,
            2130968873,
            2130968875,
            2130968905,
            2130968906,
            2130968908,
            2130968909,
            2130968910,
            2130969011,
            2130969026,
            2130969140,
            2130969141,
            2130969142,
            2130969143,
            2130969146,
            2130969147,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969256,
            2130969257,
            2130969258,
            2130969277,
            2130969279,
            2130969289,
            2130969291,
            2130969292,
            2130969293,
            2130969310,
            2130969311,
            2130969312,
            2130969313,
            2130969340,
            2130969341,
            2130969375,
            2130969419,
            2130969421,
            2130969422,
            2130969423,
            2130969425,
            2130969426,
            2130969427,
            2130969428,
            2130969431,
            2130969432,
            2130969472,
            2130969473,
            2130969474,
            2130969475,
            2130969503,
            2130969512,
            2130969513,
            2130969514,
            2130969515,
            2130969516,
            2130969517,
            2130969518,
            2130969519,
            2130969520,
            2130969521
    };
    /**
     * Thirteen consecutive ids, 2130968627 through 2130968639, so the id at index i equals
     * 2130968627 plus i; index 5, for example, holds 2130968632.
     */
    public static final int[] attrIds19 = new int[]{
            2130968627,
            2130968628,
            2130968629,
            2130968630,
            2130968631,
            2130968632,
            2130968633,
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968638,
            2130968639
    };
    /**
     * Seven ids from the larger range, with wide gaps between most of them.
     */
    public static final int[] attrIds20 = new int[]{
            2130968651,
            2130968661,
            2130968663,
            2130969013,
            2130969188,
            2130969238,
            2130969502
    };
    /**
     * One small id at index 0, then eight larger ids at indices 1 to 8.
     */
    public static final int[] attrIds21 = new int[]{
            16843065,
            2130969003,
            2130969029,
            2130969198,
            2130969321,
            2130969323,
            2130969482,
            2130969485,
            2130969487
    };
    /**
     * Eleven ids; its last three, 2130969249, 2130969251 and 2130969252, also appear in attrIds24
     * and attrIds59, but this array lacks the 2130969255 that those two carry.
     */
    public static final int[] attrIds22 = new int[]{
            2130968659,
            2130968911,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130969006,
            2130969249,
            2130969251,
            2130969252
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds23 = new int[]{
            2130969041
    };
    /**
     * Eighteen ids. Indices 12 to 15 hold exactly the four ids of attrIds59 (2130969249,
     * 2130969251, 2130969252, 2130969255), which sit at indices 0 to 3 there, so a position must
     * be translated before it is used across the two arrays.
     */
    public static final int[] attrIds24 = new int[]{
            16843039,
            16843840,
            2130968659,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968676,
            2130968677,
            2130968678,
            2130968993,
            2130969249,
            2130969251,
            2130969252,
            2130969255,
            2130969316,
            2130969319
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds25 = new int[]{
            2130968617
    };
    /**
     * Thirteen ids. Its last five, 2130968818, 2130968819, 2130968821, 2130968822 and 2130968824,
     * also appear in attrIds114, which additionally holds 2130968820 and 2130968823.
     */
    public static final int[] attrIds26 = new int[]{
            16843071,
            16843072,
            2130968711,
            2130968712,
            2130968713,
            2130968715,
            2130968716,
            2130968717,
            2130968818,
            2130968819,
            2130968821,
            2130968822,
            2130968824
    };
    /**
     * Forty-two ids: seven from the smaller range at indices 0 to 6, then 35 from the larger range
     * at indices 7 to 41.
     */
    public static final int[] attrIds27 = new int[]{
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968723,
            2130968724,
            2130968727,
            2130968728,
            2130968730,
            2130968731,
            2130968732,
            2130968734,
            2130968735,
            2130968736,
            2130968737,
            2130968738,
            2130968739,
            2130968740,
            2130968745,
            2130968746,
            2130968747,
            2130968749,
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
            2130968772,
            2130968773,
            2130968923,
            2130969004,
            2130969016,
            2130969020,
            2130969300,
            2130969316,
            2130969319,
            2130969325,
            2130969433,
            2130969437
    };
    /**
     * Seven ids; it shares 2130969314 and 2130969332 with attrIds78 but differs in every other
     * entry.
     */
    public static final int[] attrIds28 = new int[]{
            2130968722,
            2130968741,
            2130968742,
            2130968743,
            2130969314,
            2130969331,
            2130969332
    };
    /**
     * Eight consecutive ids, 2130968753 to 2130968760, so index i holds 2130968753 plus i.
     */
    public static final int[] attrIds29 = new int[]{
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968759,
            2130968760
    };
    /**
     * Three ids; they interleave with the two ids of attrIds71 (2130969027 and 2130969031) without
     * sharing any.
     */
    public static final int[] attrIds30 = new int[]{
            2130969030,
            2130969032,
            2130969033
    };
    /**
     * Two ids from the larger range with a gap between them.
     */
    public static final int[] attrIds31 = new int[]{
            2130968763,
            2130968766
    };
    /**
     * Its middle id, 2130969180, is also the only element of attrIds106.
     */
    public static final int[] attrIds32 = new int[]{
            2130968764,
            2130969180,
            2130969315
    };
    /**
     * Twenty ids; indices 3 to 10 hold the consecutive run 2130968934 to 2130968940 followed by
     * 2130968943, which skips 2130968941 and 2130968942.
     */
    public static final int[] attrIds33 = new int[]{
            2130968778,
            2130968779,
            2130968825,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968943,
            2130968989,
            2130969191,
            2130969305,
            2130969307,
            2130969359,
            2130969458,
            2130969460,
            2130969461,
            2130969471
    };
    /**
     * Two adjacent ids at indices 0 and 1.
     */
    public static final int[] attrIds34 = new int[]{
            2130969076,
            2130969077
    };
    /**
     * 16843173 at index 0 is shared with attrIds57, which also places it at index 0.
     */
    public static final int[] attrIds35 = new int[]{
            16843173,
            16843551,
            2130968618
    };
    /**
     * 2130968709 at index 2 here sits at index 0 in attrIds82 and attrIds83.
     */
    public static final int[] attrIds36 = new int[]{
            16843015,
            2130968702,
            2130968709,
            2130968710
    };
    /**
     * Holds 109 ids, valid indices 0 to 108. attrIds40 is nearly the same list but adds 16843189,
     * 16843190 and 2130968867 and lacks 2130969504, so shared ids shift: 2130968621 is at index 27
     * here and at index 29 in attrIds40.
     */
    public static final int[] attrIds37 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968621,
            2130968665,
            2130968666,
            2130968667,
            2130968719,
            2130968808,
            2130968894,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969121,
            2130969122,
            2130969123,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969223,
            2130969224,
            2130969264,
            2130969271,
            2130969491,
            2130969493,
            2130969504
    };
    /**
     * Ninety ids sharing most of their larger-range block with attrIds37, but without 2130968621
     * and with 2130969131 as the last element at index 89; that id appears in no other array.
     */
    public static final int[] attrIds38 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843840,
            2130968665,
            2130968666,
            2130968667,
            2130968719,
            2130968805,
            2130968808,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130969070,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969121,
            2130969122,
            2130969123,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969131
    };
    /**
     * Two ids from the larger range with a gap between them.
     */
    public static final int[] attrIds39 = new int[]{
            2130968810,
            2130969275
    };
    /**
     * Holds 111 ids, the second largest after attrIds18. The ids 16843189 and 16843190 at indices
     * 13 and 14 push every later shared id two places further along than in attrIds37.
     */
    public static final int[] attrIds40 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968621,
            2130968665,
            2130968666,
            2130968667,
            2130968719,
            2130968808,
            2130968867,
            2130968894,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969121,
            2130969122,
            2130969123,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969223,
            2130969224,
            2130969264,
            2130969271,
            2130969491,
            2130969493
    };
    /**
     * Two ids from the larger range with a gap between them.
     */
    public static final int[] attrIds41 = new int[]{
            2130969064,
            2130969357
    };
    /**
     * Starts with the same id that forms the whole of attrIds2, then six larger ids at indices 1
     * to 6.
     */
    public static final int[] attrIds42 = new int[]{
            16842931,
            2130969073,
            2130969074,
            2130969075,
            2130969120,
            2130969129,
            2130969130
    };
    /**
     * Nine ids: 2130968642, then the run 2130968849 to 2130968857 without 2130968855, which
     * appears at index 9 of attrIds1 instead.
     */
    public static final int[] attrIds43 = new int[]{
            2130968642,
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968854,
            2130968856,
            2130968857
    };
    /**
     * Fourteen consecutive ids, 2130968877 to 2130968890; index 13 holds the last, 2130968877 plus
     * 13.
     */
    public static final int[] attrIds44 = new int[]{
            2130968877,
            2130968878,
            2130968879,
            2130968880,
            2130968881,
            2130968882,
            2130968883,
            2130968884,
            2130968885,
            2130968886,
            2130968887,
            2130968888,
            2130968889,
            2130968890
    };
    /**
     * Eight ids, all from the larger range.
     */
    public static final int[] attrIds45 = new int[]{
            2130968640,
            2130968641,
            2130968664,
            2130968781,
            2130968899,
            2130968992,
            2130969339,
            2130969440
    };
    /**
     * Six ids; 2130969004 and 2130969325 also appear together in attrIds27 and attrIds48.
     */
    public static final int[] attrIds46 = new int[]{
            2130968777,
            2130968911,
            2130968941,
            2130969004,
            2130969325,
            2130969329
    };
    /**
     * Two adjacent ids; attrIds49 holds only the first of them, 2130968668.
     */
    public static final int[] attrIds47 = new int[]{
            2130968668,
            2130968669
    };
    /**
     * Seventeen ids with one small id at index 0; it ends with the pair 2130969316 and 2130969319
     * followed by 2130969325 and 2130969499.
     */
    public static final int[] attrIds48 = new int[]{
            16842766,
            2130968659,
            2130968660,
            2130968679,
            2130968911,
            2130968923,
            2130968949,
            2130968950,
            2130969004,
            2130969014,
            2130969190,
            2130969284,
            2130969300,
            2130969316,
            2130969319,
            2130969325,
            2130969499
    };
    /**
     * Single element, equal to index 0 of attrIds47.
     */
    public static final int[] attrIds49 = new int[]{
            2130968668
    };
    /**
     * Two ids from the larger range with a gap between them.
     */
    public static final int[] attrIds50 = new int[]{
            2130969055,
            2130969138
    };
    /**
     * Seven consecutive ids, 2130968979 to 2130968985.
     */
    public static final int[] attrIds51 = new int[]{
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130968985
    };
    /**
     * Ten ids: five from the smaller range at indices 0 to 4 and five larger ones at indices 5 to
     * 9.
     */
    public static final int[] attrIds52 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968977,
            2130968986,
            2130968987,
            2130968988,
            2130969498
    };
    /**
     * Two small ids and one larger id, at index 2.
     */
    public static final int[] attrIds53 = new int[]{
            16843017,
            16843264,
            2130968990
    };
    /**
     * Three small ids; attrIds55 is this list without 16842960, so 16842961 is at index 2 here but
     * index 1 there.
     */
    public static final int[] attrIds54 = new int[]{
            16842755,
            16842960,
            16842961
    };
    /**
     * Two small ids matching indices 0 and 2 of attrIds54.
     */
    public static final int[] attrIds55 = new int[]{
            16842755,
            16842961
    };
    /**
     * Twelve ids, every one from the smaller range.
     */
    public static final int[] attrIds56 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Two small ids; 16843173 at index 0 matches index 0 of attrIds35.
     */
    public static final int[] attrIds57 = new int[]{
            16843173,
            16844052
    };
    /**
     * Nine ids from the larger range; three of them, 2130969301 to 2130969303, are adjacent.
     */
    public static final int[] attrIds58 = new int[]{
            2130968620,
            2130968696,
            2130968826,
            2130968846,
            2130969247,
            2130969301,
            2130969302,
            2130969303,
            2130969506
    };
    /**
     * Four ids that also form indices 12 to 15 of attrIds24.
     */
    public static final int[] attrIds59 = new int[]{
            2130969249,
            2130969251,
            2130969252,
            2130969255
    };
    /**
     * Eighteen ids: the full run 16843551 to 16843560 at indices 0 to 9, then 16843770 and
     * 16843840, then six larger ids. Indices 1 to 11 match attrIds135 exactly, at that array's
     * indices 0 to 10.
     */
    public static final int[] attrIds60 = new int[]{
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968848,
            2130968991,
            2130969223,
            2130969225,
            2130969491,
            2130969493
    };
    /**
     * Twenty ids. Its first sixteen match attrIds66 in value and position (this run skips 16843552
     * and 16843553). The tail differs: this array ends 2130969508 to 2130969511, while attrIds66
     * ends 2130969507 to 2130969510, so 2130969508 is at index 16 here but index 17 there.
     */
    public static final int[] attrIds61 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968848,
            2130968991,
            2130969223,
            2130969225,
            2130969491,
            2130969493,
            2130969508,
            2130969509,
            2130969510,
            2130969511
    };
    /**
     * Empty, like attrIds4, attrIds63 and attrIds64; any indexed read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrIds62 = new int[]{

    };
    /**
     * Empty; a distinct object from the other empty arrays, so == between them is false.
     */
    public static final int[] attrIds63 = new int[]{

    };
    /**
     * Empty; its length of 0 is the only value that can be read from it.
     */
    public static final int[] attrIds64 = new int[]{

    };
    /**
     * Twelve ids, all from the larger range; four of them, 2130969266 to 2130969269, are adjacent.
     */
    public static final int[] attrIds65 = new int[]{
            2130968848,
            2130968894,
            2130968991,
            2130969062,
            2130969225,
            2130969264,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969333,
            2130969491
    };
    /**
     * Twenty ids; same first sixteen as attrIds61, then 2130969507 to 2130969510 at indices 16 to
     * 19.
     */
    public static final int[] attrIds66 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968848,
            2130968991,
            2130969223,
            2130969225,
            2130969491,
            2130969493,
            2130969507,
            2130969508,
            2130969509,
            2130969510
    };
    /**
     * Ten ids; 2130969240, 2130969242 and 2130969243 interleave with the two ids of attrIds94,
     * 2130969241 and 2130969244.
     */
    public static final int[] attrIds67 = new int[]{
            2130968991,
            2130969225,
            2130969226,
            2130969227,
            2130969240,
            2130969242,
            2130969243,
            2130969495,
            2130969496,
            2130969497
    };
    /**
     * Sixty-seven ids. The long run from 2130969078 skips 2130969109, which attrIds37, attrIds38,
     * attrIds40 and attrIds105 do contain, so positions after that point sit one lower here than a
     * plain count of the run would suggest.
     */
    public static final int[] attrIds68 = new int[]{
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968665,
            2130968666,
            2130968667,
            2130968719,
            2130968808,
            2130969078,
            2130969079,
            2130969080,
            2130969081,
            2130969082,
            2130969083,
            2130969084,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969089,
            2130969090,
            2130969091,
            2130969092,
            2130969093,
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969104,
            2130969105,
            2130969106,
            2130969107,
            2130969108,
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969121,
            2130969122,
            2130969123,
            2130969124,
            2130969125,
            2130969126,
            2130969127,
            2130969128,
            2130969189,
            2130969193,
            2130969197,
            2130969201
    };
    /**
     * Nine ids, five from the smaller range at indices 0 to 4.
     */
    public static final int[] attrIds69 = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968872,
            2130968874,
            2130969194,
            2130969324
    };
    /**
     * Four small ids; index 0 holds the same id as attrIds2.
     */
    public static final int[] attrIds70 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
    };
    /**
     * Two ids from the larger range, 2130969027 and 2130969031.
     */
    public static final int[] attrIds71 = new int[]{
            2130969027,
            2130969031
    };
    /**
     * Two adjacent small ids.
     */
    public static final int[] attrIds72 = new int[]{
            16843436,
            16843437
    };
    /**
     * Three ids from the larger range; the last two, 2130969024 and 2130969025, are adjacent.
     */
    public static final int[] attrIds73 = new int[]{
            2130968750,
            2130969024,
            2130969025
    };
    /**
     * Four consecutive ids, 2130968652 to 2130968655.
     */
    public static final int[] attrIds74 = new int[]{
            2130968652,
            2130968653,
            2130968654,
            2130968655
    };
    /**
     * Five consecutive ids, 2130969157 to 2130969161.
     */
    public static final int[] attrIds75 = new int[]{
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161
    };
    /**
     * Single element; 16843296 also appears at index 2 of attrIds112.
     */
    public static final int[] attrIds76 = new int[]{
            16843296
    };
    /**
     * Twenty-one ids; indices 1 to 4 hold 16843191 to 16843194, which also open attrIds80 at
     * indices 0 to 3, and index 8 holds 2130968834, the id skipped by attrIds113.
     */
    public static final int[] attrIds77 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968659,
            2130968660,
            2130968834,
            2130968911,
            2130969015,
            2130969017,
            2130969018,
            2130969019,
            2130969021,
            2130969022,
            2130969300,
            2130969316,
            2130969319,
            2130969360,
            2130969361
    };
    /**
     * Three ids; it shares 2130969314 and 2130969332 with attrIds28.
     */
    public static final int[] attrIds78 = new int[]{
            2130968721,
            2130969314,
            2130969332
    };
    /**
     * Ten ids; its last three, 2130969522 to 2130969524, are consecutive.
     */
    public static final int[] attrIds79 = new int[]{
            16843277,
            2130968858,
            2130968859,
            2130968860,
            2130968861,
            2130969237,
            2130969290,
            2130969522,
            2130969523,
            2130969524
    };
    /**
     * Ten ids; the first four are the small ids also found at indices 1 to 4 of attrIds77.
     */
    public static final int[] attrIds80 = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969039,
            2130969048,
            2130969049,
            2130969056,
            2130969057,
            2130969061
    };
    /**
     * Twelve ids; 2130969354 here is the id missing from the run in attrIds12.
     */
    public static final int[] attrIds81 = new int[]{
            16843237,
            2130968714,
            2130968723,
            2130968725,
            2130968726,
            2130968727,
            2130969300,
            2130969316,
            2130969319,
            2130969354,
            2130969360,
            2130969361
    };
    /**
     * Same two ids in the same order as attrIds83, held as a separate array object.
     */
    public static final int[] attrIds82 = new int[]{
            2130968709,
            2130969500
    };
    /**
     * Equal by content to attrIds82; 2130969500 at index 1 is also the only element of attrIds125.
     */
    public static final int[] attrIds83 = new int[]{
            2130968709,
            2130969500
    };
    /**
     * The pair 2130969316 and 2130969319 alone; it also appears in attrIds24, attrIds27,
     * attrIds48, attrIds77, attrIds81, attrIds100, attrIds114 and attrIds130.
     */
    public static final int[] attrIds84 = new int[]{
            2130969316,
            2130969319
    };
    /**
     * Shares indices 1 and 2 with attrIds86 but differs at index 0 (16843958 here, 16842804
     * there).
     */
    public static final int[] attrIds85 = new int[]{
            16843958,
            16844159,
            2130969137
    };
    /**
     * Same last two ids as attrIds85, with 16842804 at index 0.
     */
    public static final int[] attrIds86 = new int[]{
            16842804,
            16844159,
            2130969137
    };
    /**
     * Two ids from the larger range with a gap between them.
     */
    public static final int[] attrIds87 = new int[]{
            2130968765,
            2130969063
    };
    /**
     * Three ids from the larger range, none adjacent.
     */
    public static final int[] attrIds88 = new int[]{
            2130969232,
            2130969365,
            2130969459
    };
    /**
     * Six ids, every one from the smaller range; 16843230 and 16843231 are adjacent.
     */
    public static final int[] attrIds89 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * Twenty-three ids: thirteen small ones at indices 0 to 12, then ten larger ones, including
     * 2130968589, 2130968609 and 2130968611, which attrIds18 skips.
     */
    public static final int[] attrIds90 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968609,
            2130968611,
            2130968619,
            2130968811,
            2130969021,
            2130969022,
            2130969239,
            2130969322,
            2130969477
    };
    /**
     * Nine ids; 16843052 to 16843057 form a run of six at indices 1 to 6.
     */
    public static final int[] attrIds91 = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969283,
            2130969362
    };
    /**
     * Six consecutive ids, 2130969202 to 2130969207.
     */
    public static final int[] attrIds92 = new int[]{
            2130969202,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207
    };
    /**
     * Six ids from the larger range; 2130968621 and 2130968894 lead it, as in parts of attrIds37
     * and attrIds40.
     */
    public static final int[] attrIds93 = new int[]{
            2130968621,
            2130968894,
            2130969222,
            2130969224,
            2130969264,
            2130969491
    };
    /**
     * Two ids that fall into the gaps of attrIds67.
     */
    public static final int[] attrIds94 = new int[]{
            2130969241,
            2130969244
    };
    /**
     * Six ids from the larger range.
     */
    public static final int[] attrIds95 = new int[]{
            2130968624,
            2130968847,
            2130969070,
            2130969208,
            2130969223,
            2130969326
    };
    /**
     * Two ids; 2130969071 also appears in attrIds136.
     */
    public static final int[] attrIds96 = new int[]{
            2130968862,
            2130969071
    };
    /**
     * Three consecutive ids, 2130969405 to 2130969407.
     */
    public static final int[] attrIds97 = new int[]{
            2130969405,
            2130969406,
            2130969407
    };
    /**
     * Eleven ids from the larger range; three of them, 2130969059 to 2130969061, are adjacent.
     */
    public static final int[] attrIds98 = new int[]{
            2130968659,
            2130968911,
            2130969038,
            2130969043,
            2130969044,
            2130969047,
            2130969059,
            2130969060,
            2130969061,
            2130969067,
            2130969195
    };
    /**
     * Two ids; both also appear in attrIds100 (2130968997 at index 4 and 2130969195 at index 20).
     */
    public static final int[] attrIds99 = new int[]{
            2130968997,
            2130969196
    };
    /**
     * Twenty-three ids: three small ones at indices 0 to 2, then twenty larger ones ending with
     * the shared pair 2130969316 and 2130969319.
     */
    public static final int[] attrIds100 = new int[]{
            16842964,
            16842973,
            16843039,
            2130968911,
            2130968997,
            2130969038,
            2130969040,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969048,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969054,
            2130969058,
            2130969061,
            2130969195,
            2130969316,
            2130969319
    };
    /**
     * Two ids from the larger range.
     */
    public static final int[] attrIds101 = new int[]{
            2130968762,
            2130969404
    };
    /**
     * Twelve ids; the last three, 2130969478 to 2130969480, are consecutive.
     */
    public static final int[] attrIds102 = new int[]{
            2130968891,
            2130968892,
            2130968893,
            2130969136,
            2130969185,
            2130969192,
            2130969228,
            2130969236,
            2130969245,
            2130969478,
            2130969479,
            2130969480
    };
    /**
     * Two small ids and one larger one, at index 2.
     */
    public static final int[] attrIds103 = new int[]{
            16843126,
            16843465,
            2130969246
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds104 = new int[]{
            2130969351
    };
    /**
     * Five ids mixing two small and three larger ones; it contains 2130969109, which attrIds68
     * lacks.
     */
    public static final int[] attrIds105 = new int[]{
            16842972,
            16843551,
            2130969109,
            2130969223,
            2130969504
    };
    /**
     * Single element, equal to the middle element of attrIds32.
     */
    public static final int[] attrIds106 = new int[]{
            2130969180
    };
    /**
     * Two ids from the larger range.
     */
    public static final int[] attrIds107 = new int[]{
            2130969199,
            2130969501
    };
    /**
     * Two ids from the larger range.
     */
    public static final int[] attrIds108 = new int[]{
            2130969248,
            2130969254
    };
    /**
     * Twelve ids; 2130968951 to 2130968955 form a run of five at indices 3 to 7.
     */
    public static final int[] attrIds109 = new int[]{
            16842948,
            16842987,
            16842993,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130969072,
            2130969299,
            2130969338,
            2130969344
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds110 = new int[]{
            2130969035
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds111 = new int[]{
            2130968675
    };
    /**
     * Seventeen ids; four small ones at indices 0 to 3, with 16843296 at index 2 matching
     * attrIds76.
     */
    public static final int[] attrIds112 = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968767,
            2130968804,
            2130968863,
            2130968994,
            2130969023,
            2130969069,
            2130969287,
            2130969288,
            2130969308,
            2130969309,
            2130969363,
            2130969372,
            2130969505
    };
    /**
     * Ten ids from the run 2130968829 to 2130968839, skipping 2130968834, so from index 5 onward
     * each id is one more than the run position alone would give.
     */
    public static final int[] attrIds113 = new int[]{
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968833,
            2130968835,
            2130968836,
            2130968837,
            2130968838,
            2130968839
    };
    /**
     * Eleven ids: the full run 2130968818 to 2130968824 at indices 0 to 6, then four scattered
     * larger ids.
     */
    public static final int[] attrIds114 = new int[]{
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
            2130969316,
            2130969319,
            2130969360,
            2130969361
    };
    /**
     * Three ids from the larger range.
     */
    public static final int[] attrIds115 = new int[]{
            2130968706,
            2130968799,
            2130969304
    };
    /**
     * Twenty-two ids; five small ones at indices 0 to 4, and a larger-range run 2130969441 to
     * 2130969445 at indices 9 to 13.
     */
    public static final int[] attrIds116 = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130968995,
            2130968996,
            2130969065,
            2130969066,
            2130969441,
            2130969442,
            2130969443,
            2130969444,
            2130969445,
            2130969449,
            2130969450,
            2130969451,
            2130969455,
            2130969482,
            2130969483,
            2130969484,
            2130969486
    };
    /**
     * Three consecutive ids, 2130969335 to 2130969337.
     */
    public static final int[] attrIds117 = new int[]{
            2130969335,
            2130969336,
            2130969337
    };
    /**
     * Eight ids, with one small id at index 0.
     */
    public static final int[] attrIds118 = new int[]{
            16843039,
            2130968610,
            2130968622,
            2130968656,
            2130968659,
            2130968660,
            2130968911,
            2130969186
    };
    /**
     * Five ids: four small ones, then 2130969278 at index 4.
     */
    public static final int[] attrIds119 = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969278
    };
    /**
     * Two ids; 2130968809 at index 1 here is at index 0 in attrIds137.
     */
    public static final int[] attrIds120 = new int[]{
            16842960,
            2130968809
    };
    /**
     * Same contents and order as attrIds8, but a separate array object.
     */
    public static final int[] attrIds121 = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Single element, the same id as index 1 of attrIds9.
     */
    public static final int[] attrIds122 = new int[]{
            16843161
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds123 = new int[]{
            2130968864
    };
    /**
     * Fourteen ids; 16843074 at index 2 also opens attrIds15.
     */
    public static final int[] attrIds124 = new int[]{
            16843044,
            16843045,
            16843074,
            2130969327,
            2130969342,
            2130969373,
            2130969374,
            2130969376,
            2130969446,
            2130969447,
            2130969448,
            2130969481,
            2130969488,
            2130969489
    };
    /**
     * Single element; the same id is at index 1 of attrIds82 and attrIds83.
     */
    public static final int[] attrIds125 = new int[]{
            2130969500
    };
    /**
     * Three ids, every one from the smaller range.
     */
    public static final int[] attrIds126 = new int[]{
            16842754,
            16842994,
            16843087
    };
    /**
     * Twenty-six ids from the run 2130969377 to 2130969403 without 2130969400, so indices 0 to 22
     * hold 2130969377 plus the index and indices 23 to 25 hold one more than that.
     */
    public static final int[] attrIds127 = new int[]{
            2130969377,
            2130969378,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969389,
            2130969390,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969395,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969401,
            2130969402,
            2130969403
    };
    /**
     * Sixteen ids: twelve small ones at indices 0 to 11, then four larger ones that also appear in
     * attrIds17.
     */
    public static final int[] attrIds128 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130968978,
            2130968987,
            2130969408,
            2130969436
    };
    /**
     * Single element; only index 0 is valid.
     */
    public static final int[] attrIds129 = new int[]{
            2130969434
    };
    /**
     * Sixty-five ids with five small ones at indices 0 to 4; the run 2130968685 to 2130968695
     * fills indices 5 to 15.
     */
    public static final int[] attrIds130 = new int[]{
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            2130968685,
            2130968686,
            2130968687,
            2130968688,
            2130968689,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968840,
            2130968841,
            2130968842,
            2130968843,
            2130968844,
            2130968845,
            2130968915,
            2130968916,
            2130968917,
            2130968918,
            2130968919,
            2130968920,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968933,
            2130968999,
            2130969000,
            2130969001,
            2130969002,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969259,
            2130969260,
            2130969261,
            2130969262,
            2130969263,
            2130969272,
            2130969273,
            2130969274,
            2130969280,
            2130969281,
            2130969282,
            2130969316,
            2130969319,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969369,
            2130969370,
            2130969371
    };
    /**
     * One small id followed by the adjacent pair 2130968921 and 2130968922.
     */
    public static final int[] attrIds131 = new int[]{
            16842804,
            2130968921,
            2130968922
    };
    /**
     * Three ids from the larger range.
     */
    public static final int[] attrIds132 = new int[]{
            2130968626,
            2130968751,
            2130968876
    };
    /**
     * Thirty ids; its tail 2130969462 to 2130969469 is a run of eight at indices 22 to 29.
     */
    public static final int[] attrIds133 = new int[]{
            16842927,
            16843072,
            2130968703,
            2130968775,
            2130968776,
            2130968812,
            2130968813,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130969155,
            2130969156,
            2130969187,
            2130969195,
            2130969230,
            2130969231,
            2130969278,
            2130969364,
            2130969366,
            2130969367,
            2130969458,
            2130969462,
            2130969463,
            2130969464,
            2130969465,
            2130969466,
            2130969467,
            2130969468,
            2130969469
    };
    /**
     * Seven ids: six small ones, then 2130968659 at index 6.
     */
    public static final int[] attrIds134 = new int[]{
            16842804,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968659
    };
    /**
     * Eleven small ids, equal to indices 1 to 11 of attrIds60.
     */
    public static final int[] attrIds135 = new int[]{
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840
    };
    /**
     * Eleven ids with one small id at index 0.
     */
    public static final int[] attrIds136 = new int[]{
            16842960,
            2130968649,
            2130968806,
            2130968807,
            2130968907,
            2130969071,
            2130969220,
            2130969264,
            2130969345,
            2130969490,
            2130969492
    };
    /**
     * Five ids; the last four, 2130969295 to 2130969298, are consecutive.
     */
    public static final int[] attrIds137 = new int[]{
            2130968809,
            2130969295,
            2130969296,
            2130969297,
            2130969298
    };
    /**
     * Five ids: two small ones, then three larger ones.
     */
    public static final int[] attrIds138 = new int[]{
            16842752,
            16842970,
            2130969250,
            2130969253,
            2130969438
    };
    /**
     * One small id, then the adjacent pair 2130968659 and 2130968660.
     */
    public static final int[] attrIds139 = new int[]{
            16842964,
            2130968659,
            2130968660
    };
    /**
     * Single small id; only index 0 is valid.
     */
    public static final int[] attrIds140 = new int[]{
            16842948
    };
    /**
     * Three small ids; the last two are adjacent.
     */
    public static final int[] attrIds141 = new int[]{
            16842960,
            16842994,
            16842995
    };
    /**
     * Four ids; together with attrIds143 and attrIds144 they cover 2130969525 to 2130969533
     * without any id appearing in two of those arrays.
     */
    public static final int[] attrIds142 = new int[]{
            2130969525,
            2130969526,
            2130969528,
            2130969531
    };
    /**
     * Four ids interleaving with attrIds142's ids.
     */
    public static final int[] attrIds143 = new int[]{
            2130969527,
            2130969529,
            2130969532,
            2130969533
    };
    /**
     * Single element, 2130969530, the one id of that run held by neither attrIds142 nor
     * attrIds143.
     */
    public static final int[] attrIds144 = new int[]{
            2130969530
    };
}
