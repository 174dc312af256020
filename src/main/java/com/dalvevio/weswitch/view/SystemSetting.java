/*
 * Holds static lookup tables of skin resources, one array of four ids per themed element. Each
 * table except SKIN_black lists its variants in the same order: blue, red, orange, green. One skin
 * index therefore picks matching resources across all the tables. For example, index 2 gives
 * SKIN_light_on[2] = light_on_orange and SKIN_deng[2] = deng_orange. Valid indexes are 0 to 3, and
 * any other index throws ArrayIndexOutOfBoundsException.
 */
package com.dalvevio.weswitch.view;

import com.dalvevio.weswitch.R;

public class SystemSetting {

	
	public static final int[] SKIN_light_on={R.drawable.light_on_blue, R.drawable.light_on_red, R.drawable.light_on_orange, R.drawable.light_on_green};
public static final int[] SKIN_light={R.drawable.light_blue, R.drawable.light_red, R.drawable.light_orange, R.drawable.light_green};
public static final int[] SKIN_deng={R.drawable.deng_blue, R.drawable.deng_red, R.drawable.deng_orange, R.drawable.deng_green};
/**
 * This table holds color resource ids, not drawables. It must be resolved as a color, or applied
 * with a color-aware call such as setBackgroundResource.
 */
public static final int[] SKIN_biaotilan={R.color.biaotilan_blue, R.color.biaotilan_red, R.color.biaotilan_orange, R.color.biaotilan_green};
public static final int[] SKIN_peizhi={R.drawable.peizhi_blue, R.drawable.peizhi_red, R.drawable.peizhi_orange, R.drawable.peizhi_green};
public static final int[] SKIN_socket={R.drawable.socket_blue, R.drawable.socket_red, R.drawable.socket_orange, R.drawable.socket_green};
public static final int[] SKIN_yuan={R.drawable.yuan_blue, R.drawable.yuan_red, R.drawable.yuan_orange, R.drawable.yuan_green};
public static final int[] SKIN_dingshi={R.drawable.dingshi_blue, R.drawable.dingshi_red, R.drawable.dingshi_orange, R.drawable.dingshi_green};
public static final int[] SKIN_quanxian={R.drawable.quanxian_blue, R.drawable.quanxian_red, R.drawable.quanxian_orange, R.drawable.quanxian_green};
public static final int[] SKIN_device_lock_off={R.drawable.device_lock_off_blue, R.drawable.device_lock_off_red, R.drawable.device_lock_off_orange, R.drawable.device_lock_off_green};

	
	public static final int[] SKIN_people={R.drawable.people_blue, R.drawable.people_red, R.drawable.people_orange, R.drawable.people_green};
	public static final int[] SKIN_add_alarm={R.drawable.add_alarm_blue, R.drawable.add_alarm_red, R.drawable.add_alarm_orange, R.drawable.add_alarm_green};
	public static final int[] SKIN_tog={R.drawable.tog_blue, R.drawable.tog_red, R.drawable.tog_orange, R.drawable.tog_green};
	public static final int[] SKIN_gm={R.drawable.gm_blue, R.drawable.gm_red, R.drawable.gm_orange, R.drawable.gm_green};
	public static final int[] SKIN_scenebtn={R.drawable.scenebtn_blue, R.drawable.scenebtn_red, R.drawable.scenebtn_orange, R.drawable.scenebtn_green};
	public static final int[] SKIN_jiantou={R.drawable.jiantou_blue, R.drawable.jiantou_red, R.drawable.jiantou_orange, R.drawable.jiantou_green};
	public static final int[] SKIN_kuang={R.drawable.kuang_blue, R.drawable.kuang_red, R.drawable.kuang_orange, R.drawable.kuang_green};
	/**
	 * The four home tables that follow share one skin index, so the bottom tab icons change theme
	 * together.
	 */
	public static final int[] SKIN_home_equipment={R.drawable.home_equipment_blue, R.drawable.home_equipment_red, R.drawable.home_equipment_orange, R.drawable.home_equipment_green};//设备
	public static final int[] SKIN_home_configuration={R.drawable.home_configuration_blue, R.drawable.home_configuration_red, R.drawable.home_configuration_orange, R.drawable.home_configuration_green};//定时
	public static final int[] SKIN_home_statistics={R.drawable.home_statistics_blue, R.drawable.home_statistics_red, R.drawable.home_statistics_orange, R.drawable.home_statistics_green};//统计
	public static final int[] SKIN_home_more={R.drawable.home_more_blue, R.drawable.home_more_red, R.drawable.home_more_orange, R.drawable.home_more_green};//更多

	/**
	 * This table does not follow the blue, red, orange, green order. Index 0 gives the blue
	 * title-bar color, and indexes 1 to 3 all give plain black. Only the first skin therefore gets
	 * a distinct selected color.
	 */
	public static final int[] SKIN_black={R.color.biaotilan_blue, R.color.black, R.color.black, R.color.black};//选中色
	public static final int[] SKIN_skin_show={R.drawable.skin_show_blue, R.drawable.skin_show_red, R.drawable.skin_show_orange, R.drawable.skin_show_green};
	public static final int[] SKIN_point={R.drawable.point_blue, R.drawable.point_red, R.drawable.point_orange, R.drawable.point_green};
	public static final int[] SKIN_mathod={R.drawable.mathod_blue, R.drawable.mathod_red, R.drawable.mathod_orange, R.drawable.mathod_green};
	/**
	 * This table and the next have the same layout. Choose one of the two tables first, then index
	 * it by skin.
	 */
	public static final int[] SKIN_advice_cn={R.drawable.advice_cn_blue, R.drawable.advice_cn_red, R.drawable.advice_cn_orange, R.drawable.advice_cn_green};
	public static final int[] SKIN_advice_en={R.drawable.advice_en_blue, R.drawable.advice_en_red, R.drawable.advice_en_orange, R.drawable.advice_en_green};

}
