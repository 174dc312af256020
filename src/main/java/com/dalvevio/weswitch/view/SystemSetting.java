package com.dalvevio.weswitch.view;

/**
 * All arrays hold four resource ids. An index outside 0 to 3 throws
 * ArrayIndexOutOfBoundsException.
 */
public class SystemSetting {

	
	public static final int[] SKIN_light_on={2131230984, 2131230985, 2131230986, 2131230987};
public static final int[] SKIN_light={2131230980, 2131230981, 2131230982, 2131230983};
public static final int[] SKIN_deng={2131230849, 2131230850, 2131230851, 2131230852};
/**
 * Most arrays follow the order n, n+3, n+2, n+1, but several do not, so never rebuild entries by
 * arithmetic.
 */
public static final int[] SKIN_biaotilan={2131099700, 2131099703, 2131099702, 2131099701};
public static final int[] SKIN_peizhi={2131230970, 2131230973, 2131230972, 2131230971};
public static final int[] SKIN_socket={2131231079, 2131231078, 2131231080, 2131231081};
public static final int[] SKIN_yuan={2131231110, 2131231113, 2131231112, 2131231111};
public static final int[] SKIN_dingshi={2131230866, 2131230869, 2131230868, 2131230867};
public static final int[] SKIN_quanxian={2131231046, 2131231049, 2131231048, 2131231047};
public static final int[] SKIN_device_lock_off={2131230859, 2131230862, 2131230861, 2131230860};

	
	public static final int[] SKIN_people={2131231025, 2131231028, 2131231027, 2131231026};
	public static final int[] SKIN_add_alarm={2131230726, 2131230816, 2131230815, 2131230814};
	public static final int[] SKIN_tog={2131231088, 2131231091, 2131231090, 2131231089};
	public static final int[] SKIN_gm={2131230873, 2131230876, 2131230875, 2131230874};
	public static final int[] SKIN_scenebtn={2131231053, 2131231056, 2131231055, 2131231054};
	public static final int[] SKIN_jiantou={2131230964, 2131230967, 2131230966, 2131230965};
	public static final int[] SKIN_kuang={2131230975, 2131230978, 2131230977, 2131230976};
	public static final int[] SKIN_home_equipment={2131230943, 2131230946, 2131230945, 2131230944};//设备
	public static final int[] SKIN_home_configuration={2131230938, 2131230941, 2131230940, 2131230939};//定时
	public static final int[] SKIN_home_statistics={2131230953, 2131230956, 2131230955, 2131230954};//统计
	public static final int[] SKIN_home_more={2131230948, 2131230951, 2131230950, 2131230949};//更多

	/**
	 * Indices 1 to 3 hold the same value and give the same result; index 0 matches index 0 of
	 * SKIN_biaotilan.
	 */
	public static final int[] SKIN_black={2131099700, 2131099705, 2131099705, 2131099705};//选中色
	public static final int[] SKIN_skin_show={2131231074, 2131231077, 2131231076, 2131231075};
	public static final int[] SKIN_point={2131231037, 2131231030, 2131230880, 2131231108};
	public static final int[] SKIN_mathod={2131230837, 2131230840, 2131230839, 2131230838};
	/**
	 * Each SKIN_advice_en value is one more than the SKIN_advice_cn value at the same index, for
	 * example 2131230829 and 2131230830.
	 */
	public static final int[] SKIN_advice_cn={2131230829, 2131230835, 2131230833, 2131230831};
	public static final int[] SKIN_advice_en={2131230830, 2131230836, 2131230834, 2131230832};

}
