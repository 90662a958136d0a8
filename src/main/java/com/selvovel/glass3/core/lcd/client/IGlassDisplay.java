package com.selvovel.glass3.core.lcd.client;

import android.content.Context;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 内置显示器功能
 * 内置显示器能力通过{@link ILCDClient#getGlassDisplay(IGlassDevice)}获取
 */
public interface IGlassDisplay extends IDeviceAbility {
    /**
     * Brightness levels accepted by setLuminance. They run consecutively from 0 to 5, and
     * GlassDisplay maps each one to its own raw value instead of passing the level through.
     */
    int LUM_LEVEL_0 = 0;
    int LUM_LEVEL_1 = 1;
    int LUM_LEVEL_2 = 2;
    int LUM_LEVEL_3 = 3;
    int LUM_LEVEL_4 = 4;
    /**
     * LUM_LEVEL_MAX is the top step. A new level above 5 needs its own branch in
     * GlassDisplay.setLuminance, or it is rejected as out of range.
     */
    int LUM_LEVEL_MAX = 5;

    /**
     * The annotation only documents the allowed values. Nothing shown checks it at run time, so
     * out-of-range ints still reach setLuminance and are rejected there.
     */
    @IntDef({LUM_LEVEL_0, LUM_LEVEL_1, LUM_LEVEL_2, LUM_LEVEL_3, LUM_LEVEL_4, LUM_LEVEL_MAX})
    @Retention(RetentionPolicy.RUNTIME)
    @interface LumValueDef {
    }

    /**
     * 设置屏幕亮度。
     *
     * @param value 亮度。范围在0-5。
     * @return 结果成功返回true；反之，false。
     */
    boolean
    setLuminance(@LumValueDef int value);

    /**
     * 开屏或者关闭屏幕
     *
     * @param value 开为true，关为false。
     * @return 结果成功返回true；反之，false。
     */
    boolean
    setSwitch(boolean value);

    /**
     * 自动亮度控制
     *
     * @param value 自动亮度开为true，自动亮度关为false。
     * @return 结果成功返回true；反之，false。
     */
    boolean
    setBackLightAuto(boolean value);

    /**
     * 获取LcdInfo
     *
     * @return 返回LcdInfo
     */
    LCDInfo
    getLCDInfo();

    /**
     * 烧录和导入Oled校准系数
     *
     * @param cmd             烧录或导入
     * @param temperature
     * @param luminance
     * @param calibrationMode
     * @param coefficients    如果cmd为烧录此参数传null；cmd为导入，此参数传入需要导入的对应的系数。
     * @return ResultCode
     */
    int
    setOledCalibration(int cmd, int temperature, int luminance, int calibrationMode, byte[] coefficients);

    /**
     * 烧录Oled Para校准系数
     *
     * @param cmd             烧录或导入
     * @param temperature
     * @param luminance
     * @param calibrationMode
     * @param coefficients    如果cmd为烧录此参数传null；cmd为导入，此参数传入需要导入的对应的系数。
     * @return ResultCode 结果
     */
    int setDeviceParaOledCalibration(int cmd, int temperature, int luminance, int calibrationMode, byte[] coefficients);

    /**
     * 获取Oled Para校准系数
     *
     * @return OledInfo
     */
    OledInfo getDeviceParaOledCalibration();

    /**
     * 创建截图
     * @param context {@link Context}
     * @param view {@link View}
     */
    void createCaptureScreen(Context context, View view);

    /**
     * 创建截图
     * @param context {@link Context}
     * @param fragment {@link Fragment}
     */
    void createCaptureScreen(Context context, Fragment fragment, FragmentManager fm);

    /**
     * 创建全屏截图
     * @param context {@link Context}
     */
    void createCaptureScreen(Context context);


    /**
     * 停止截图
     */
    void stopCaptureScreen();



    /**
     * 获取当前显示模式
     * @return 返回显示模式
     */
    int getCurrentDisplayMode();
}
