/*
 * Saves one EcgNoOfEcgDataBean per ecgNo as a file in an "ecgNo" folder under
 * AppBluetoothMsg.mEcgWorkDirectory and reads it back, all through one lazily built shared
 * instance. SeriaEcgdata flattens the bean with an Android Parcel and writes the raw bytes, and
 * getEcgSerilizeDataFromEcgNo rebuilds the bean from those bytes, so a read finds data only after
 * a write for the same ecgNo. delete walks a folder tree and removes its .txt files.
 */
package com.symetia.ecg.axd.lib.collect.EcgDataSeriaManager;

import android.os.Parcel;

import com.symetia.ecg.axd.lib.collect.bean.EcgNoOfEcgDataBean;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class EcgDataSeriaManager {
    private static EcgDataSeriaManager ecgDataSeriaManager;
    /**
     * Subfolder name placed between the work directory and each ecgNo file.
     */
    private String fileNmae;

    private EcgDataSeriaManager() {
        fileNmae = "ecgNo";
    }

    public static EcgDataSeriaManager getInstance() {
        // The outer test skips the lock once built; the inner one stops two threads that both saw
        // null from each creating an instance.
        if (ecgDataSeriaManager == null) {
            synchronized (EcgDataSeriaManager.class) {
                if (ecgDataSeriaManager == null) ecgDataSeriaManager = new EcgDataSeriaManager();
            }
        }
        return ecgDataSeriaManager;
    }

    public void SeriaEcgdata(EcgNoOfEcgDataBean ecgNoOfEcgDataBean, String ecgNo) {
        String path = AppBluetoothMsg.mEcgWorkDirectory + fileNmae + "/" + ecgNo + ".txt";
        File file = new File(path);
        // Creates the parent folders first, because FileOutputStream below makes a missing file
        // but not missing folders.
        if (!file.exists()) {
            try {
                File file1 = file.getParentFile();
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                boolean iscreate = file.createNewFile();
                LogUtils.e("iscreate--->" + iscreate);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening without append truncates, so each call replaces the stored bean for this
            // ecgNo; failures are printed and swallowed, and the caller gets no signal.
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bfos = new BufferedOutputStream(fos);
            Parcel oldParcel = Parcel.obtain();
            byte[] oldData;
            try {
                oldParcel.writeParcelable(ecgNoOfEcgDataBean, 0);
                oldData = oldParcel.marshall();
            } finally {
                // marshall has already copied the bytes out, so the Parcel goes back to the pool
                // even when writing the bean throws.
                oldParcel.recycle();
            }
            bfos.write(oldData);
            bfos.flush();
            bfos.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public EcgNoOfEcgDataBean getEcgSerilizeDataFromEcgNo(String ecgNo) {
        String path = AppBluetoothMsg.mEcgWorkDirectory + fileNmae + "/" + ecgNo + ".txt";
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                byte[] data = new byte[fis.available()];
                fis.read(data);
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(data, 0, data.length);
                    // unmarshall leaves the read position at the end of the data, so it must be
                    // rewound before readParcelable.
                    parcel.setDataPosition(0);
                    EcgNoOfEcgDataBean ecgData = parcel.readParcelable(EcgNoOfEcgDataBean.class.getClassLoader());
                    return ecgData;
                } finally {
                    parcel.recycle();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the file is missing or reading or unmarshalling fails.
        return null;
    }

    /**
     * @param file 传入要删除的文件
     */
    public void delete(File file) {
        // Subfolders are descended into and kept; only files ending in .txt are removed.
        for (File f : file.listFiles()) {
            if (f.isDirectory()) { //文件夹  递归删除
                delete(f);
            } else if (f.isFile()) {//文件直接删除
                if (f.getName().endsWith(".txt")) {
                    System.out.println("成功删除：：" + f.getName());
                    f.delete();
                }
            }
        }
    }

}
