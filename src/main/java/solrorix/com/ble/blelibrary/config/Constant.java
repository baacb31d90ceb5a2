/*
 * Holds app-wide constants: numeric ids for eight body measurements, request and result codes
 * passed between screens, hex colours for four value bands, and a server base address. Nothing
 * here runs; callers compare their own values against these.
 */
package solrorix.com.ble.blelibrary.config;

/**
 * Codes are unique only within a group: 1 and 2 appear both as health ids and as screen codes, so
 * compare each value only against its own group.
 */
public class Constant {
    /**
     * 体重
     */
    public static final int HEALTH_WEIGHT = 1;
    /**
     * BMI
     */
    public static final int HEALTH_BMI = 2;
    /**
     * 体脂率
     */
    public static final int HEALTH_FAT = 3;
    /**
     * 水分
     */
    public static final int HEALTH_WATER = 4;
    /**
     * 肌肉率
     */
    public static final int HEALTH_MUSCLE =5;
    /**
     * 骨 率
     */
    public static final int HEALTH_BONE = 6;
    /**
     * 内脏脂肪
     */
    public static final int HEALTH_VISCERAFAT = 7;
    /**
     * 基础代谢
     */
    public static final int HEALTH_BASAL = 8;

    /*-----------------------优化需要的数据-------------------------*/
    /*添加好友*/
    public static final int ADDMEMBER_CODE = 2;
    /*修改昵称成功后登录*/
    public static final int ChangeLogin_CODE = 3;
    /*退出登录后登录*/
    public static final int ExitLogin_CODE = 4;

    /*删除数据后再次刷新*/
    public static final int Del_Fat_CODE = 5;
    /*更换了账号*/
    public static final int CHANGEMEMBER_CODE = 6;

    /*退出历史数据*/
    public static final int exitHistory_CODE = 7;


    /*--------------------------------------------*/
    /*低于20*/
    public static final String low_color = "#3497d5";

    /*20-26*/
    public static final String normal_color = "#a4cb64";

    /*26-30*/
    public static final String high_color = "#ba6289";

    /*30以上*/
    public static final String bithigh_color = "#d97299";

    /*退出APP*/
    public static final int ACTIVIT_FINISH = 68;


    /*-----------------------------------------------*/

    /*相册界面传过来的请求码*/

    public static final int IMAGE_CODE_PATH  =85;

    /**
     * Request code 51 differs from the other image codes 85, 17 and 34, so a result handler can
     * tell its reply apart.
     */
    public static final int CAI_JIAN_IMAGE = 51;

    /**
     * Bare folder name with no leading slash; callers must join it to a base path.
     */
    public static final String SD_CARD_ROOT = "sdcard";

    /*服务器地址*/

    public static final String UrlStr = "http://api.example/";

    /*登录成功需要跳转到主页面*/

    public static final int LAND_CODE = 1;


    /*------------------修改头像----------------------*/
    /*本地上传图片-*/
    public static final int UPLOAD_LOCAL_IMAGE = 17;

    /*拍照上传图片*/
    public static final int UPLOAD_CAMERA_IMAGE = 34;



}
