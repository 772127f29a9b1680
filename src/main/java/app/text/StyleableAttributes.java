/*
 * Holds constant int arrays named attrSetA through attrSetW, attrSetUpperA through attrSetUpperZ
 * with B and C skipped, attrSetA0 and attrSetB0, plus five plain int constants. It defines data
 * only, with no methods. Every array lists its values in strictly ascending order, so where the
 * two magnitudes present are mixed, the smaller values come first. Several arrays repeat values
 * found in others, and two are empty.
 */
package app.text;

public abstract class StyleableAttributes
{
	/**
	 * final fixes only each array reference; any code can still overwrite elements, and every
	 * reader sees the change. attrSetA's 29 values all lie in the larger range, and its run
	 * 2130968682 to 2130968687 reappears, in order, inside attrSetUpperY.
	 */
	public static final int[] attrSetA =
	{
		2130968632,
		2130968633,
		2130968634,
		2130968682,
		2130968683,
		2130968684,
		2130968685,
		2130968686,
		2130968687,
		2130968689,
		2130968694,
		2130968695,
		2130968714,
		2130968732,
		2130968733,
		2130968734,
		2130968735,
		2130968738,
		2130968745,
		2130968748,
		2130968770,
		2130968779,
		2130968796,
		2130968799,
		2130968800,
		2130968829,
		2130968832,
		2130968860,
		2130968869,
	};
	/**
	 * attrSetB and attrSetC each hold a single value; attrSetB's value also opens attrSetUpperK.
	 */
	public static final int[] attrSetB =
	{
		16842931,
	};
	public static final int[] attrSetC =
	{
		16843071,
	};
	/**
	 * attrSetD, like attrSetK, has length 0: a loop over it does nothing, and reading index 0
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] attrSetD =
	{
	};
	/**
	 * Five of attrSetE's six values also appear in attrSetA; only 2130968665 does not.
	 */
	public static final int[] attrSetE =
	{
		2130968632,
		2130968633,
		2130968665,
		2130968732,
		2130968832,
		2130968869,
	};
	public static final int[] attrSetF =
	{
		2130968716,
		2130968746,
	};
	public static final int[] attrSetG =
	{
		16842994,
		2130968650,
		2130968651,
		2130968759,
		2130968760,
		2130968776,
		2130968819,
		2130968820,
	};
	/**
	 * attrSetH and attrSetUpperU hold the same six values in the same order, yet they are separate
	 * arrays: == between them is false while Arrays.equals is true.
	 */
	public static final int[] attrSetH =
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533,
	};
	public static final int[] attrSetI =
	{
		16842960,
		16843161,
	};
	public static final int[] attrSetJ =
	{
		16843161,
		16843849,
		16843850,
		16843851,
	};
	public static final int[] attrSetK =
	{
	};
	public static final int[] attrSetL =
	{
		16843033,
		2130968825,
		2130968858,
		2130968859,
	};
	public static final int[] attrSetM =
	{
		16843074,
		2130968855,
		2130968856,
		2130968857,
	};
	public static final int[] attrSetN =
	{
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667,
	};
	/**
	 * attrSetN and attrSetO both open with 16842804.
	 */
	public static final int[] attrSetO =
	{
		16842804,
		2130968627,
		2130968628,
		2130968629,
		2130968630,
		2130968631,
		2130968699,
		2130968700,
		2130968701,
		2130968702,
		2130968704,
		2130968705,
		2130968706,
		2130968707,
		2130968715,
		2130968717,
		2130968719,
		2130968728,
		2130968750,
		2130968754,
		2130968838,
		2130968849,
	};
	/**
	 * attrSetP is the longest array here, with 127 entries; only its first two come from the
	 * smaller range.
	 */
	public static final int[] attrSetP =
	{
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
		2130968616,
		2130968617,
		2130968618,
		2130968619,
		2130968620,
		2130968626,
		2130968642,
		2130968643,
		2130968644,
		2130968645,
		2130968646,
		2130968647,
		2130968653,
		2130968654,
		2130968660,
		2130968661,
		2130968669,
		2130968670,
		2130968671,
		2130968672,
		2130968673,
		2130968674,
		2130968675,
		2130968676,
		2130968677,
		2130968679,
		2130968688,
		2130968691,
		2130968692,
		2130968693,
		2130968696,
		2130968698,
		2130968709,
		2130968710,
		2130968711,
		2130968712,
		2130968713,
		2130968734,
		2130968744,
		2130968755,
		2130968756,
		2130968757,
		2130968758,
		2130968761,
		2130968762,
		2130968763,
		2130968764,
		2130968765,
		2130968766,
		2130968767,
		2130968768,
		2130968769,
		2130968792,
		2130968793,
		2130968794,
		2130968795,
		2130968797,
		2130968804,
		2130968805,
		2130968806,
		2130968807,
		2130968811,
		2130968812,
		2130968813,
		2130968814,
		2130968822,
		2130968823,
		2130968836,
		2130968839,
		2130968840,
		2130968841,
		2130968842,
		2130968843,
		2130968844,
		2130968845,
		2130968846,
		2130968847,
		2130968848,
		2130968870,
		2130968871,
		2130968872,
		2130968873,
		2130968882,
		2130968884,
		2130968885,
		2130968886,
		2130968887,
		2130968888,
		2130968889,
		2130968890,
		2130968891,
		2130968892,
		2130968893,
	};
	public static final int[] attrSetQ =
	{
		2130968621,
	};
	public static final int[] attrSetR =
	{
		2130968803,
		2130968815,
	};
	public static final int[] attrSetS =
	{
		16843016,
		2130968657,
		2130968658,
		2130968659,
	};
	public static final int[] attrSetT =
	{
		16843173,
		16843551,
		16844359,
		2130968622,
		2130968749,
	};
	public static final int[] attrSetU =
	{
		16843015,
		2130968648,
		2130968655,
		2130968656,
	};
	public static final int[] attrSetV =
	{
		2130968624,
		2130968625,
		2130968637,
		2130968668,
		2130968703,
		2130968730,
		2130968821,
		2130968851,
	};
	public static final int[] attrSetW =
	{
		2130968736,
		2130968737,
		2130968881,
	};
	public static final int[] attrSetUpperA =
	{
		2130968752,
		2130968753,
	};
	public static final int[] attrSetUpperD =
	{
		2130968720,
		2130968721,
		2130968722,
		2130968723,
		2130968724,
		2130968725,
		2130968726,
	};
	public static final int[] attrSetUpperE =
	{
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130968718,
		2130968727,
		2130968728,
		2130968729,
		2130968878,
	};
	/**
	 * attrSetUpperG is attrSetUpperF without its middle value 16842960.
	 */
	public static final int[] attrSetUpperF =
	{
		16842755,
		16842960,
		16842961,
	};
	public static final int[] attrSetUpperG =
	{
		16842755,
		16842961,
	};
	public static final int[] attrSetUpperH =
	{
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
		16844051,
	};
	public static final int[] attrSetUpperI =
	{
		16843173,
		16844052,
	};
	public static final int[] attrSetUpperJ =
	{
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130968695,
		2130968697,
		2130968773,
		2130968817,
	};
	public static final int[] attrSetUpperK =
	{
		16842931,
		16842996,
		16842997,
		16843137,
	};
	public static final int[] attrSetUpperL =
	{
		16843436,
		16843437,
	};
	public static final int[] attrSetUpperM =
	{
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232,
	};
	public static final int[] attrSetUpperN =
	{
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
		2130968610,
		2130968623,
		2130968681,
		2130968739,
		2130968740,
		2130968786,
		2130968816,
		2130968874,
	};
	public static final int[] attrSetUpperO =
	{
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130968798,
		2130968827,
	};
	public static final int[] attrSetUpperP =
	{
		16843126,
		16843465,
		2130968787,
	};
	public static final int[] attrSetUpperQ =
	{
		2130968826,
	};
	public static final int[] attrSetUpperR =
	{
		2130968788,
		2130968791,
	};
	public static final int[] attrSetUpperS =
	{
		16842970,
		16843039,
		16843296,
		16843364,
		2130968664,
		2130968680,
		2130968690,
		2130968731,
		2130968741,
		2130968751,
		2130968801,
		2130968802,
		2130968809,
		2130968810,
		2130968828,
		2130968833,
		2130968883,
	};
	public static final int[] attrSetUpperT =
	{
		16842930,
		16843126,
		16843131,
		16843362,
		2130968796,
	};
	public static final int[] attrSetUpperU =
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533,
	};
	/**
	 * This single value is also the last entry of attrSetI and the first of attrSetJ.
	 */
	public static final int[] attrSetUpperV =
	{
		16843161,
	};
	public static final int[] attrSetUpperW =
	{
		16843044,
		16843045,
		16843074,
		2130968818,
		2130968824,
		2130968834,
		2130968835,
		2130968837,
		2130968852,
		2130968853,
		2130968854,
		2130968875,
		2130968876,
		2130968877,
	};
	/**
	 * The last four values of attrSetUpperX all also appear in attrSetO.
	 */
	public static final int[] attrSetUpperX =
	{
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
		2130968719,
		2130968728,
		2130968838,
		2130968849,
	};
	public static final int[] attrSetUpperY =
	{
		16842927,
		16843072,
		2130968649,
		2130968666,
		2130968667,
		2130968682,
		2130968683,
		2130968684,
		2130968685,
		2130968686,
		2130968687,
		2130968770,
		2130968771,
		2130968772,
		2130968774,
		2130968777,
		2130968778,
		2130968796,
		2130968829,
		2130968830,
		2130968831,
		2130968860,
		2130968861,
		2130968862,
		2130968863,
		2130968864,
		2130968865,
		2130968866,
		2130968867,
		2130968868,
	};
	public static final int[] attrSetUpperZ =
	{
		16842752,
		16842970,
		2130968789,
		2130968790,
		2130968850,
	};
	public static final int[] attrSetA0 =
	{
		16842964,
		2130968635,
		2130968636,
	};
	public static final int[] attrSetB0 =
	{
		16842960,
		16842994,
		16842995,
	};
	/**
	 * These five are plain ints, not arrays, despite sharing the attrSet prefix: attrSetX,
	 * attrSetY and attrSetZ hold 0, 1 and 2.
	 */
	public static final int attrSetX = 0;
	public static final int attrSetY = 1;
	public static final int attrSetZ = 2;
	/**
	 * Index 1 is in bounds only for arrays with at least two entries; for single-entry arrays such
	 * as attrSetB it throws.
	 */
	public static final int endIndex = 1;
	public static final int startIndex = 0;
}
