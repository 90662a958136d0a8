/*
 * Maps a device's numeric type code to the protocol factory that will build its BLE message
 * handler. The single static switch passes the same host manager and device into whichever factory
 * it picks, so the returned factory is tied to both. Several codes share one factory and so are
 * parsed identically: 1, 2 and 31; 23 and 24; 8 and 36. Supporting a new device type means adding
 * a case here; otherwise creation fails with an exception.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.device.BpTaskFactory;
import com.dortano.multicriteriasdk.msg.temperature.TemperatureDeviceFactory;
import com.dortano.multicriteriasdk.msg.spirometer.SpirometerFactory;
import com.dortano.multicriteriasdk.msg.cholesterol.CholesterolReceiverFactory;
import com.dortano.multicriteriasdk.msg.pulse.PulseReceiverFactory;
import com.dortano.multicriteriasdk.msg.dispatch.DispatchReceiverFactory;
import com.dortano.multicriteriasdk.msg.urit.UrineStripMessage;
import com.dortano.multicriteriasdk.msg.eaka.EakaMessage;
import com.dortano.multicriteriasdk.msg.coag.CoagReceiverFactory;
import com.dortano.multicriteriasdk.msg.hemo.HemoReceiverFactory;
import com.dortano.multicriteriasdk.msg.uricacid.UricAcidReceiverFactory;
import com.dortano.multicriteriasdk.msg.urineanalyzer.UrineAnalyzerFactory;
import com.dortano.multicriteriasdk.msg.ecg.EcgReceiverFactory;
import com.dortano.multicriteriasdk.msg.lipid.LipidReceiverFactory;
import com.dortano.multicriteriasdk.msg.thermometer.ThermometerReceiverFactory;
import com.dortano.multicriteriasdk.msg.oximeter.OximeterReceiverFactory;
import com.dortano.multicriteriasdk.msg.hba1c.HbA1cReceiverFactory;
import com.dortano.multicriteriasdk.msg.u.ScaleParserFactory;
import com.dortano.multicriteriasdk.msg.u.WeightParserFactory;
import com.dortano.multicriteriasdk.msg.v.GlucoseParserFactory;
import com.dortano.multicriteriasdk.msg.w.EakaHandlerFactory;
import com.dortano.multicriteriasdk.msg.pef.PefReceiverFactory;
import com.dortano.multicriteriasdk.msg.hemoglobin.HemoglobinFactory;

public class DeviceMsgFactory {

    /**
     * 根据不同的SNDevice创建处理类
     */
    public static BleProtocol.ProtocolFactory create(BleDeviceManager host, SNDevice device) {

        // The device must be non-null, since its type is read directly; for example type 37
        // returns BpTaskFactory.newInstance(host, device) and type 999 returns
        // DispatchReceiverFactory.create(host, device).
        switch (device.getType()) {
            // These grouped labels fall through to one branch, so types 1, 2 and 31 all get the
            // same handler.
            case 1:
            case 2:
            case 31:
                return EakaMessage.newInstance(host, device);
            case 23:
            case 24:
                return UrineStripMessage.newInstance(host, device);
            case 28:
                return TemperatureDeviceFactory.create(host, device);
            case 7:
                return PefReceiverFactory.create(host, device);
            case 44:
                return EakaHandlerFactory.create(host, device);
            case 16:
                return ScaleParserFactory.newInstance(host, device);
            case 37:
                return BpTaskFactory.newInstance(host, device);
            case 3:

                return PulseReceiverFactory.create(host, device);
            case 8:
            case 36:
                return GlucoseParserFactory.newInstance(host, device);

            case 30://血红蛋白
                return HemoglobinFactory.create(host, device);


            case 46:
                return WeightParserFactory.newInstance(host, device);
            case 26:
                return HbA1cReceiverFactory.create(host, device);

            case 13:
                return CholesterolReceiverFactory.create(host, device);

            case 45:
                return OximeterReceiverFactory.create(host, device);

            case 33:
                return HemoReceiverFactory.create(host, device);


            case 18:
                return UricAcidReceiverFactory.create(host, device);
            case 999:
                return DispatchReceiverFactory.create(host, device);

            case 43:
                return LipidReceiverFactory.create(host, device);
            case 34:
                return ThermometerReceiverFactory.create(host, device);
            case 6:
                return EcgReceiverFactory.create(host, device);
            case 9:
                return CoagReceiverFactory.create(host, device);
            case 25:
                return SpirometerFactory.create(host, device);
            case 29:
                return UrineAnalyzerFactory.create(host, device);
            // create declares no throws clause, so EasyBleException is unchecked and any unlisted
            // type surfaces as a runtime failure in a caller that does not catch it; the
            // description is appended straight after the text with no separator.
            default:
                throw new EasyBleException("can't make such SNDevice" + device.getDesc());
        }

    }

}
