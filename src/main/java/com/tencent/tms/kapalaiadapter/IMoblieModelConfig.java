/*
 * Lists, per vendor, the device models that need special handling, as nested enums whose constant
 * names are model strings with a leading "_", upper-cased, and with dashes and spaces turned into
 * "_". MobileModelConfig looks a model up by name in one of these enums. Empty enums match no
 * model, so their update methods change nothing.
 */
package com.tencent.tms.kapalaiadapter;

/**
 *适配公共模块
 */
public interface IMoblieModelConfig {

	/**
	 * 三星
	 */
	public static enum SAMSUNG {
		/**
		 * A constant matches only when its name equals the transformed model exactly; for example
		 * "GT-I9500" becomes "_GT_I9500".
		 */
		_GT_I9008L, _GT_S5570, _GT_I8160, _GT_I9228, _GT_I9500, _GT_S5368, _SHW_M110S, _SCH_I959, _GT_I9082, _SCH_N719, _SCH_I739, _I7562
      , _GT_S5830, _GT_S5830I, _GT_I9108
	}

	/**
	 * HTC
	 */
	public static enum HTC {
		_HTC_EVO_3D_X515M, _HTC_SENSATION_XE_WITH_BEATS_AUDIO_Z715E
	}

	/**
	 * 摩托罗拉
	 */
	public static enum MOTOROLA {
		_ME860, _XT883
	}

	/**
	 * 华为
	 */
	public static enum HUAWEI {
		
	}

	/**
	 * 中兴
	 */
	public static enum ZTE {
		_ZTE_U880S, _ZTE_T_U960S, _ZTE_U880E, _ZTE_N880E
	}

	/**
	 * 海信
	 */
	public static enum HISENSE {
		
	}

	/**
	 * 小米
	 */
	public static enum XIAOMI {
		
	}
	/**
	 * 魅族
	 */
	public static enum MEIZU {
		_M032, _M040
	}

	/**
	 * ALPS
	 */
	public static enum ALPS {
		_R805, _U701, _X907
	}
	
	/**
	 * K_Touch
	 */
	public static enum K_TOUCH {
		_K_TOUCH_W619
	}

	/**
	 * 酷派
	 */
	public static enum YULONG {
		/**
		 * Names such as _8020 can only exist with the leading underscore, because a Java
		 * identifier cannot start with a digit; the transform always adds it.
		 */
		_COOLPAD_5890, _8020, _8022, _8150D, _COOLPAD_W706
	}
	
	/**
	 * 联想
	 */
	public static enum LENOVO {
		_LENOVO_P700, _LENOVO_A820, _LENOVO_A820T, _LENOVO_A750
	}
	
	/**
	 * BBK
	 */
	public static enum BBK {
		_VIVO_X1ST, _VIVO_X3T, _VIVO_S7
	}

	/**
	 * Gionee
	 */
	public static enum GIONEE {
		_GN100
	}
	
	/**
	 * Other Phone
	 */
	public static enum OTHERPHONE {
		
	}
}
