/*
 * Renders either a test report or a QR code as TSC label commands and sends them to a label
 * printer over the stored connection, then broadcasts whether printing succeeded. setPrintInfo
 * picks the job and calls print, which builds report pages with drawHeader, printItem and
 * printFooter, or hands off to printQrCode. Each finished page is serialized and Base64-encoded,
 * decoded again in sendBase64, and pushed through sendData and sendChunk onto the connection that
 * setConnection must have stored first. Results travel as ERROR_CODE ordinals and are mapped back
 * with values(), and print broadcasts the final one through DeviceBroadcastReceiver.
 */
package com.dortano.multicriteriasdk.msg.print;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.LabelCommand;
import com.dortano.SdkResources.StringRes;
import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataGPrint;
import com.dortano.multicriteriasdk.bluebooth.BaseDevice;
import com.dortano.multicriteriasdk.bluebooth.BleCallback;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.entity.SnQrCodePrintInfo;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.gprint.GPrintConnection.ConnectionListener;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;

import java.util.Vector;

/**
 * Holds at most one pending job, and runs the whole print, including its one-second wait, on the
 * thread that calls setPrintInfo.
 */
public class LabelPrinter extends BaseDevice implements ConnectionListener {
    final private static String TAG = "a";
    /**
     * Transport that sendChunk writes to and onDisconnected closes; it stays null until
     * setConnection runs, and sends made before that throw inside sendChunk and come back as
     * FAILED.
     */
    private BleCallback connection;

    /**
     * After setPrintInfo at most one of these two fields is non-null, and that one decides which
     * layout print builds.
     */
    private SnPrintInfo printInfo;
    private SnQrCodePrintInfo qrCodeInfo;

    public LabelPrinter(Context mContext, SNDevice device) {
        super(mContext, device);
    }

    @Override
    public void onNotify(int serviceId, int charaId, byte[] data) {
    }

    @Override
    protected void setPrintInfo(Object printInfo) {
        // Both jobs are cleared first so a job from an earlier call is never printed again; an
        // argument of any other type, or null, leaves both null, and print then broadcasts a
        // failure without sending anything.
        this.printInfo = null;
        this.qrCodeInfo = null;
        if (printInfo instanceof SnPrintInfo) {
            this.printInfo = (SnPrintInfo) printInfo;
        } else if (printInfo instanceof SnQrCodePrintInfo) {
            this.qrCodeInfo = (SnQrCodePrintInfo) printInfo;
        }
        print();
    }

    /**
     * r keeps only the result of the last page sent, so the broadcast status reflects that page;
     * with no job or an empty item list r stays FAILED.
     */
    void print() {
        // 创建一个LabelCommand对象
        GpCom.ERROR_CODE r = GpCom.ERROR_CODE.FAILED;
        LabelCommand tsc = new LabelCommand();
        // h is the y position, in printer dots, of the next item row; 240 is the first row below
        // the header's column titles.
        int h = 240;
        if (printInfo != null) {
            drawHeader(tsc);
            for (SnPrintInfo.TestItem item : printInfo.getTestItems()) {
                LogUtils.d(TAG, "----------height---------: " + h);
                LogUtils.d(TAG, "----------height11---------: " + h + 100);
                // A page break fires once h enters 680..779: the current page gets its footer at h
                // and is sent, and a fresh buffer with a new header restarts at 240. Items advance
                // h by 40 or 70, so h cannot jump from below 680 past 779. With 40-dot rows the
                // items sit at 240..640, eleven per page, and the break fires at 680.
                if (h < 780 && h + 100 >= 780) {
                    r = printFooter(tsc, h);
                    h = 240;
                    tsc = new LabelCommand();
                    drawHeader(tsc);
                }
                int offset = printItem(tsc, item, h);
                h += offset;
            }
        } else if (qrCodeInfo != null) {
            // The QR path sends its own label, so h is set to 240 to stop the footer step below
            // from sending a second label.
            r = printQrCode(tsc, qrCodeInfo);
            h = 240;
        }
        // h above 240 means the unsent page holds at least one item row, so it is closed and sent;
        // an empty report leaves h at 240 and nothing is printed.
        if (h > 240) {
            r = printFooter(tsc, h);
        }

        try {
            DeviceDetectionData data = new DeviceDetectionData();
            SnDataGPrint bloodOxygenData = new SnDataGPrint();
            bloodOxygenData.setTestTime(DateUtils2.getCurrentTime());
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                bloodOxygenData.setStatus(false);
                bloodOxygenData.setMsg(BleSdkFacade.getString(StringRes.print_fail));
                LogUtils.d(TAG, "sendLabel: " + GpCom.getErrorText(r));
            } else {
                bloodOxygenData.setStatus(true);
                bloodOxygenData.setMsg(BleSdkFacade.getString(StringRes.print_success));
            }
            // Blocks the calling thread for one second before the status is broadcast.
            Thread.sleep(1000);
            data.setSnDataGPrint(bloodOxygenData);
            data.setCreateTime(DateUtils2.getCurrentTime());
            DeviceBroadcastReceiver.sendData(context, device, data);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "sendLabel: " + e.toString());
        }
    }

    /**
     * Returns the tag, or an empty string if it is null or empty, followed by an arrow chosen from
     * the result code: below 3 appends a down arrow, above 3 an up arrow, and exactly 3 appends
     * nothing. For example, tag "3.9-6.1" with code 4 gives "3.9-6.1↑".
     */
    private StringBuilder buildStatusLabel(SnPrintInfo.TestItem item, String medicalStatusTag) {
        int abnormal = item.getResultCode();
        LogUtils.d(TAG, "medicalStatusTag: " + medicalStatusTag);
        if (TextUtils.isEmpty(medicalStatusTag)) {
            medicalStatusTag = "";
        }

        StringBuilder statusLabel = new StringBuilder(medicalStatusTag);
        if (abnormal < 3) {
            statusLabel.append("↓");
        } else if (abnormal > 3) {
            statusLabel.append("↑");
        }
        return statusLabel;
    }

    /**
     * Draws one result row at y = h and returns how far the next row must move down;
     * getResultValue must not return null because length() is called on it.
     */
    private int printItem(LabelCommand tsc, SnPrintInfo.TestItem item, int h) {
        String unit = item.getUnit();
        String result = item.getResultValue();
        String name = item.getItemName();
        StringBuilder statusLabel = buildStatusLabel(item, item.getReferenceRange());
        int offset = 0;
        // Results longer than six characters are split, with the first five on row h and the rest
        // on h + 30, so "1234567" prints "12345" over "67". The name and unit columns then shift
        // down 15, and the return value 15 + 15 + 40 = 70 leaves room for the extra line, against
        // 40 for a single line.
        if (result.length() > 6) {
            tsc.addText(15, h, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    result.substring(0, 5));
            tsc.addText(15, h + 30, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    result.substring(5));
            offset = 15;
        } else {
            tsc.addText(15, h, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                    result);
        }
        tsc.addText(170, h + offset, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                name);

        // The third column holds the unit followed by the status label that buildStatusLabel
        // builds from the reference range and the result code.
        tsc.addText(270, h + offset, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                unit + statusLabel);

        return offset + offset + 40;

    }

    /**
     * Starts a page with the setup commands, then adds the title, the name, sex and age line, the
     * test time, separator bars and column headings above the first item row at y 240. It reads
     * printInfo, so print calls it only on the report path.
     */
    private void drawHeader(LabelCommand tsc) {
        // 设置标签尺寸，按照实际尺寸设置
        tsc.addSize(55, 100);
        // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addGap(2);
        // 设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 设置打印浓度
        tsc.addDensity(LabelCommand.DENSITY.DNESITY12);
        // 清除打印缓冲区
        tsc.addCls();
        // 绘制文字
        String title = this.printInfo.getPrintTitle();
        int x = 25;
        // Titles under eight characters start 30 dots further right for each missing character, so
        // a four-character title starts at x = 120. A title of exactly eight characters starts at
        // 25, and longer titles are cut to eight and also start at 25.
        if (title.length() < 8) {
            // 如果标题长度小于 8，居中显示
            x = (8 - title.length()) * 30;
        } else if (title.length() > 8) {
            // 如果标题长度大于 8，则截取前 8 位
            title = title.substring(0, 8);
        }
        tsc.addText(
                x, 10,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_2,
                LabelCommand.FONTMUL.MUL_2,
                title
        );

        String name = "";
        if (this.printInfo.getName() != null) {
            name = this.printInfo.getName();
        }

        // Names longer than four characters become their first four plus "...", so "ABCDEF" prints
        // "ABCD..."; a null name prints as empty.
        if (name.length() > 4) {
            name = name.substring(0, 4) + "...";
        }

        tsc.addBar(0, 70, 440, 4);
        tsc.addText(30, 80, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, name);
        // The sex text comes from getTotalCount: 1 prints 男, 2 prints 女, and any other value
        // prints 未知.
        tsc.addText(200, 80, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "性别:" + (this.printInfo.getTotalCount() == 1 ? "男" : (this.printInfo.getTotalCount() == 2 ? "女" : "未知")));

        // The age shown is the value returned by getAbnormalCount.
        tsc.addText(
                320, 80,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "年龄:" + this.printInfo.getAbnormalCount()
        );

        tsc.addText(
                30, 120,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "检测时间：" + this.printInfo.getTestTime()
        );

        tsc.addBar(0, 150, 440, 3);

        tsc.addText(160, 160, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "检查结果");
        tsc.addBar(0, 190, 440, 3);
        tsc.addText(40, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "指标");
        tsc.addText(170, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "代号");
        tsc.addText(310, 200, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "检测值");
    }

    /**
     * Builds a complete single label with the same setup as drawHeader, a QR code of the content
     * at (70, 220) with error correction level M and cell width 8, and one or two centered caption
     * lines. It then sends the label and returns the mapped result, or FAILED on RemoteException.
     */
    private GpCom.ERROR_CODE printQrCode(LabelCommand tsc, SnQrCodePrintInfo qrCodeInfo) {
        // 设置标签尺寸，按照实际尺寸设置
        tsc.addSize(55, 100);
        // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addGap(2);
        // 设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 设置打印浓度
        tsc.addDensity(LabelCommand.DENSITY.DNESITY12);
        // 清除打印缓冲区
        tsc.addCls();
        qrCodeInfo.getQrContent();
        // 绘制二维码
        tsc.addQRCode(70, 220, LabelCommand.EEC.LEVEL_M, 8,
                LabelCommand.ROTATION.ROTATION_0, qrCodeInfo.getQrContent());

        // 绘制文字
        String position = "扫描二维码 自助建档";
        // An empty display text falls back to the default caption.
        if (StringUtils.isEmpty(qrCodeInfo.getDisplayText())) {
            position = "扫描二维码 自助建档";
        } else {
            position = qrCodeInfo.getDisplayText();
        }
        // Captions are centered assuming 24 dots per character across a 440-dot width, x = (440 -
        // length × 24) / 2, so a ten-character caption starts at 100. Over 16 characters, the
        // first 16 go at y 540 and the remainder at y 576, each centered on its own.
        if (position.length() > 16) {
            String displayText = position.substring(0, 16);
            String displayText2 = position.substring(16);
            int x = (440 - displayText.length() * 24) / 2;
            int x2 = (440 - displayText2.length() * 24) / 2;
            tsc.addText(
                    x, 540,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, displayText
            );
            tsc.addText(
                    x2, 576,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, displayText2
            );
        } else {
            int x = 440 - position.length() * 24;
            tsc.addText(
                    x / 2, 540,
                    LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0,
                    LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, position
            );
        }

        // 打印标签
        tsc.addPrint(1, 1);
        // The sound and cash-drawer commands go into the same buffer after the print command.
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        // The command bytes are Base64-encoded only to be decoded again in sendBase64, which
        // returns an ERROR_CODE ordinal that values()[code] turns back into the enum.
        String base64String = Base64.encodeToString(com.gprinter.command.GpUtils.ByteTo_byte(tsc.getCommand()), Base64.DEFAULT);
        try {
            // lets the RemoteException handler below compile
            if (false) {
                throw (RemoteException) null;
            }
            int code = sendBase64(base64String);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[code];
            LogUtils.d(TAG, "setQrCodeLable: " + GpCom.getErrorText(r));
            return r;
        } catch (RemoteException e) {
            LogUtils.d(TAG, "setQrCodeLable: " + e.toString());
            e.printStackTrace();
            return GpCom.ERROR_CODE.FAILED;
        }
    }

    /**
     * Closes a report page with a bar at y = h and two fixed text lines below it, then sends
     * everything tsc has gathered since drawHeader. print must start a new LabelCommand after this
     * call, or the next page would repeat this one.
     */
    private GpCom.ERROR_CODE printFooter(LabelCommand tsc, int h) {
        tsc.addBar(0, h, 440, 4);
        // 绘制第一行文字
        tsc.addText(65,
                h + 10,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1,
                "更多检测报告请参考解读报告");
        // 定义要显示的文字内容
        tsc.addText(80,
                h + 40,
                LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1,
                "示例科技集团");

        tsc.addPrint(1, 1);
        tsc.addSound(2, 100);
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        String base64String = Base64.encodeToString(com.gprinter.command.GpUtils.ByteTo_byte(tsc.getCommand()), Base64.DEFAULT);

        try {
            // lets the RemoteException handler below compile
            if (false) {
                throw (RemoteException) null;
            }
            int code = sendBase64(base64String);
            return GpCom.ERROR_CODE.values()[code];
        } catch (RemoteException e) {
            LogUtils.d(TAG, "sendLabel: " + e.toString());
            e.printStackTrace();
            return GpCom.ERROR_CODE.FAILED;
        }

    }

    /**
     * Stores the transport for later sends and broadcasts connect state 2 for this device.
     */
    @Override
    public void setConnection(BleCallback connection) {
        this.connection = connection;
        DeviceBroadcastReceiver.sendConnectState(context, this.device, new BoothDeviceConnectState(2));
    }

    /**
     * The content of the received bytes is not used: the broadcast status is true with the fixed
     * message 接收打印机数据, which replaces the byte count set just before it, and it is sent after a
     * one-second block.
     */
    @Override
    public void onDataReceived(byte[] bytes) {
        try {
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.FAILED;
            LabelCommand tsc = new LabelCommand();

            DeviceDetectionData data = new DeviceDetectionData();
            SnDataGPrint bloodOxygenData = new SnDataGPrint();
            bloodOxygenData.setTestTime(DateUtils2.getCurrentTime());
            bloodOxygenData.setMsg(bytes.length + "");
            bloodOxygenData.setStatus(true);
            bloodOxygenData.setMsg("接收打印机数据");
            Thread.sleep(1000);
            data.setSnDataGPrint(bloodOxygenData);
            data.setCreateTime(DateUtils2.getCurrentTime());
            DeviceBroadcastReceiver.sendData(context, this.device, data);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "sendLabel: " + e.toString());
        }
    }

    @Override
    public void onDisconnected() {
        // Broadcasts state 0 before closing the connection.
        DeviceBroadcastReceiver.sendConnectState(context, this.device, new BoothDeviceConnectState(0));
        connection.disconnect();
    }

    /**
     * 发送base64打印
     *
     * @param b64Str 发送标签的b64Str字符串
     */
    public int sendBase64(String b64Str) {
        // Decodes the string back to bytes and boxes each one into a Vector for sendData; the int
        // returned is the ordinal of the resulting ERROR_CODE.
        GpCom.ERROR_CODE retval = GpCom.ERROR_CODE.SUCCESS;

        byte[] bytes = Base64.decode(b64Str, Base64.DEFAULT);
        Vector<Byte> vector = new Vector<>();
        for (byte aByte : bytes) {
            vector.add(aByte);
        }
        retval = sendData(vector);
        return retval.ordinal();
    }

    /**
     * The buffer is flushed when it already holds 1024 bytes before the next byte is added, so
     * chunks are exactly 1024 bytes except the last; 2500 bytes go as 1024, 1024 and 452. The
     * first failing chunk ends the loop and its code is returned, while empty input sends nothing
     * and returns SUCCESS.
     */
    public GpCom.ERROR_CODE sendData(Vector<Byte> data) {
        Vector<Byte> buffer = new Vector<>(data.size());
        GpCom.ERROR_CODE retval = GpCom.ERROR_CODE.SUCCESS;
        for (int i = 0; i < data.size(); i++) {
            if (buffer.size() >= 1024) {
                retval = sendChunk(buffer);
                buffer.clear();
                if (retval != GpCom.ERROR_CODE.SUCCESS) {
                    return retval;
                }
            }
            buffer.add(data.get(i));
        }
        retval = sendChunk(buffer);
        Log.i("GpDevice", "retval = " + retval);
        return retval;
    }

    /**
     * Unboxes the bytes into an array and writes it in a single connection.send call. Null or
     * empty input returns SUCCESS without sending, and any exception from send, including one from
     * a null connection, becomes FAILED.
     */
    public GpCom.ERROR_CODE sendChunk(Vector<Byte> data) {
        GpCom.ERROR_CODE retval = GpCom.ERROR_CODE.SUCCESS;
        if ((data != null) && (data.size() > 0)) {
            byte[] buffer = new byte[data.size()];
            if (buffer.length > 0) {
                for (int k = 0; k < data.size(); k++) {
                    buffer[k] = (byte) data.get(k);
                }
                try {
                    connection.send(buffer);
                } catch (Exception e) {
                    Log.d("BluetoothService",
                            "Exception occured while sending data immediately: " + e.getMessage());
                    retval = GpCom.ERROR_CODE.FAILED;
                }
            }
        }
        return retval;
    }
}
