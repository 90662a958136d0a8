/*
 * Parses one fixed-layout ECG frame from a device byte array into eight sample arrays and provides
 * conversions of that data. The constructor reads the header bytes and copies the 258-byte payload
 * starting at offset 6. It then reads the lead-off, battery, checksum and tail bytes, and decodes
 * every lead whose lead-off bit is clear; a detached lead keeps an all-zero array.
 * getDataFromPackage turns the eight arrays into a short[8][16] matrix, which
 * get12LeadsDataFromSourceArray can expand to twelve rows. The other helpers reshape such matrices
 * or serialize them to bytes, and the static hex helpers format or parse byte arrays.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData2 extends BaseCompletePackageData {
    /**
     * Log tag for the lead-off messages written while decoding.
     */
    private String Tag = "CompletePackageData";
    /**
     * Number of leads carried in a frame; it sizes the status array, the short matrix and the
     * serialized byte buffer.
     */
    private int LEADCOUNT = 8;
    private int[] mOneGuideDataSet1 = new int[1];
    //解析包得到的相关字段属性
    private byte[] mTotalData;                   //存放单片机传递回来的全部数据
    private byte mFrameSequence;               //帧顺序
    private byte[] mEffectiveData;               //存放8位数据帧
    /**
     * Bit n (1, 2, 4 … 128) flags lead n in the order 1导, 2导, V1–V6; a set bit means that lead is
     * detached.
     */
    private byte mLeadFall;                    //导联脱落标志
    private byte mPower;                       //电量
    private byte mCheckBit;                    //校验位
    private byte mFrameTail;                   //帧尾标志
    //<editor-fold desc="导联数据">
    private int mGuideDataLength;
    private int[] mOneGuideDataSet;          //1导导联波形值
    private int[] mTwoGuideDataSet;          //2导导联波形值
    private int[] mV1DataSet;                //V1导联波形值
    private int[] mV2DataSet;                //V2导联波形值
    private int[] mV3DataSet;                //V3导联波形值
    private int[] mV4DataSet;                //V4导联波形值
    private int[] mV5DataSet;                //V5导联波形值
    private int[] mV6DataSet;                //V6导联波形值
    //</editor-fold>
    //取数据包中指令
    private byte mInstructionCheckResult;       //传输指令

    //获取转化后的16进制的数据 数据包中的所有数据
    private byte[] resultDataFormOfByte;



    //初始化需要完成的工作
    public CompletePackageData2(byte[] totalData){
        mTotalData = totalData;
        // The frame must hold at least 266 bytes, because the tail is read from index 265 below.
        mFrameSequence = mTotalData[2];  //帧顺序

        // Each lead gives 16 samples per frame, and each sample row is 16 bytes: 8 leads × 2
        // bytes.
        mGuideDataLength = 16 ; //数据字节16个字节
        mInstructionCheckResult = mTotalData[5]; //指令的校验结果
        //获取有效数据
        mEffectiveData = new byte[mGuideDataLength * 16 + 2];
        System.arraycopy(
                totalData, //源数组
                6,  //开始的位置为6
                mEffectiveData, //目的数组
                0,  //开始位置为0
                mGuideDataLength * 16 +2//复制长度
        );

        // 16 * 16 + 5 + 1 = 262, the first byte after the 256 sample bytes that start at offset 6.
        mLeadFall = totalData[mGuideDataLength * 16 + 5 + 1];        //导联脱落
        mPower = totalData[mGuideDataLength * 16 + 5 + 2];           //电量
        mCheckBit = totalData[mGuideDataLength * 16 + 5 + 2 + 1];    //校验和
        // 16 * 16 + 9 = 265, the last byte the constructor reads.
        mFrameTail = totalData[mGuideDataLength * 16 + 5 + 2 + 1 + 1]; //帧尾

        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];

        // Must run after mLeadFall is read and the eight arrays are allocated, since decoding
        // checks the lead-off bits and writes into those arrays.
        assignDataSet(); //赋值
        Log.i("lyj","--------a total data's length:"+mTotalData.length);

    }



    public byte[] getEffectiveData(){
        return mEffectiveData;
    }

    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    //将单个字节转换为两位十六进制字符串
    public String bytesToHexChar(byte b){
        // Gives two lower-case hex digits padded with a leading zero, e.g. 0x0A gives "0a" and -1
        // gives "ff".
        StringBuilder builder = new StringBuilder();
        String hv = Integer.toHexString(b & 0xFF);
        if (hv.length() < 2) {
            builder.append(0);
        }
        return builder.append(hv).toString();
    }

    //<editor-fold des="将导联字节中的数据转化为int型 储存在八个导联数组中">
    private void assignDataSet(){

        //获取1导导联值
        if(getOneGuideStatus()){
            // Sample i of lead k sits at mEffectiveData[i*16 + 2k] (high byte) and [i*16 + 2k + 1]
            // (low byte), so this lead uses offsets 0 and 1; the seven loops below repeat the
            // pattern with offsets 2–15.
            for(int i = 0; i < mGuideDataLength; i++){
                    // Bit 3 of the high byte is the sign bit of a 12-bit two's-complement value;
                    // the upper nibble of the high byte is not used.
                    if(getUnsignedByte((byte) (mEffectiveData[i * 16] & 8))== 0){//高位是否为0
                        // Positive case: the low nibble of the high byte and the low byte make
                        // 0..2047, e.g. high 0x07, low 0xFF gives 2047.
                        mOneGuideDataSet[i] = (((mEffectiveData[i * 16] & 0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 1]));
                    } else{
                        // Negative case: OR-ing 0xF0 fills the upper nibble, and the short cast
                        // sign-extends it, e.g. high 0x08, low 0x00 gives 0xF800 = -2048, and high
                        // 0x0F, low 0xFF gives -1.
                        mOneGuideDataSet[i] = (short) (((( mEffectiveData[i * 16] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 1] & 0XFF)));
                    }
            }
        } else{
            Log.i(Tag, "1导导联脱落");
        }

        //获取2导导联的数值
        if(getTwoGuideStatus()){
            // Same decoding as lead 1, using byte offsets 2 and 3 of each 16-byte row.
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 2] &8)) == 0){
                    mTwoGuideDataSet[i] = ((mEffectiveData[i * 16 + 2] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 3]);
                } else{
                    mTwoGuideDataSet[i] = (short) (((( mEffectiveData[i * 16 + 2] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 3] & 0XFF)));
                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        } else{
            Log.i(Tag, "2导导联脱落");
        }

        //获取V1导联的数值
        if(getV1Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 4] &8)) == 0){
                    mV1DataSet[i] = ((mEffectiveData[i * 16 + 4] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 5]);
                } else{
                    mV1DataSet[i] = (short) (((( mEffectiveData[i * 16 + 4] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 5] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V1导联脱落");
        }

        //获取V2导联的数值
        if(getV2Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 6] &8)) == 0){
                    mV2DataSet[i] = ((mEffectiveData[i * 16 + 6] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 7]);
                } else{
                    mV2DataSet[i] = (short) (((( mEffectiveData[i * 16 + 6] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 7] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V2导联脱落");
        }

        //获取V3导联的数值
        if(getV3Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 8] &8)) == 0){
                    mV3DataSet[i] = ((mEffectiveData[i * 16 + 8] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 9]);
                } else{
                    mV3DataSet[i] = (short) (((( mEffectiveData[i * 16 + 8] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 9] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V3导联脱落");
        }

        //获取V4导联的数值
        if(getV4Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 10] &8)) == 0){
                    mV4DataSet[i] = ((mEffectiveData[i * 16 + 10] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 11]);
                } else{
                    mV4DataSet[i] = (short) (((( mEffectiveData[i * 16 + 10] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 11] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V4导联脱落");
        }

        //获取V5导联的数值
        if(getV5Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 12] &8)) == 0){
                    mV5DataSet[i] = ((mEffectiveData[i * 16 + 12] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 13]);
                } else{
                    mV5DataSet[i] = (short) (((( mEffectiveData[i * 16 + 12] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 13] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V5导联脱落");
        }

        //获取V6导联的数值
        if(getV6Status()){
            for(int i = 0; i < mGuideDataLength; i++){
                if(getUnsignedByte((byte) (mEffectiveData[i * 16 + 14] &8)) == 0){
                    mV6DataSet[i] = ((mEffectiveData[i * 16 + 14] &0xF) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 15]);
                } else{
                    mV6DataSet[i] = (short) (((( mEffectiveData[i * 16 + 14] | 0xF0) << 8) + (short) (mEffectiveData[i * 16 + 15] & 0XFF)));
                }
            }
        } else{
            Log.i(Tag, "V6导联脱落");
        }
    }
    //</editor-fold>

    //将原始的有效波形数据进行转化（将short类型转换成 byte类型 ）
    public byte[] getEffectiveDataFormOfBytes(short[][] leadsData){
        // Expects eight rows of equal length; the stride of 16 is hard-coded, so row i, sample j
        // goes to bytes j*16 + 2i, high byte first, the same layout as the incoming frame.
        byte[] temp = new byte[LEADCOUNT * leadsData[0].length * 2];//创建一维数组存最后转换结果（2个字节的存数据）
        //将shor类型 转换为  byte类型的数据
        for (int i = 0; i < leadsData.length ; i++){
            for (int j = 0; j <  leadsData[i].length; j++){
                short value = leadsData[i][j];//获取二维数组leadsData中指定位置的值
                temp[j * 16 + i * 2 + 1] = (byte) value;//低八位
                temp[j * 16 + i * 2 ] = (byte) (value >> 8);//高八位
            }
        }
        return temp;
    }

    //将二维数组进行转化为一维数组  二维数组是整型的需要进行转化
    public short[] transformTwoDimensArrayToOneDimenArray(short[][] shortResult){
        // Interleaves sample-major: for 8 rows, result[8*j + i] holds row i, sample j; every row
        // is assumed to be as long as row 0.
        short[] result = new short[shortResult.length * shortResult[0].length];//创建一维数组
        for(int i = 0; i < shortResult.length; i++){
            for(int j = 0; j < shortResult[i].length; j++){
                result[shortResult.length * j + i] = shortResult[i][j];//将二维数组的数据一个一个取出放在一位数组中
            }
        }
        return result;
    }

    //一维数组转化为二位数组
    public short[][] transformOneDimenArrayToTwoDimensArray(short[] OneDemensArray){
        // Inverse of the interleave for exactly 8 leads; length / 8 rounds down, so a length of
        // 130 gives 16 columns and drops the last 2 values.
        short[][] controlWave = new short[8][OneDemensArray.length / 8]; //获取8行的二维数组 用来画图
        for (int i = 0; i < 8; i++){
            for (int j = 0; j < OneDemensArray.length/8; j++){
                controlWave[i][j] = OneDemensArray[j * 8 + i];  //对二维数组进行赋值
            }
        }
        return controlWave;
    }

    //返回由八个导联数组成的二维数组 得到当前帧数据
    public short[][] getDataFromPackage(){
        // Each row is then replaced by a reference to a lead array, so the initial row allocations
        // are discarded; all lead arrays have 16 entries.
        int[][] shorWaveData1 = new int[8][getOneGuideDataSet().length]; //创建二维数组存放基本数据取小一导联的数据长度为标准
        shorWaveData1[0] = getOneGuideDataSet();
        shorWaveData1[1] = getTwoGuideDataSet();
        shorWaveData1[2] = getV1DataSet();
        shorWaveData1[3] = getV2DataSet();
        shorWaveData1[4] = getV3DataSet();
        shorWaveData1[5] = getV4DataSet();
        shorWaveData1[6] = getV5DataSet();
        shorWaveData1[7] = getV6DataSet();

        // Narrowing to short keeps the decoded values unchanged, since they lie in -2048..2047.
        return getFormOfShortResult(shorWaveData1);
    }

    //取8导联数据包的数据 获取12导联数据包的数据
    public short[][] get12LeadsDataFromSourceArray(short[][] shorWaveData1){
        short[][] LEADS_12 = new short[12][shorWaveData1[0].length]; //12行的二维数组
        int shortSize = shorWaveData1[0].length;  //数据包长度
        for (int i = 0; i < 12; i++){
            if (i == 0 || i == 1){ //i=0 i=1的时候 将 1导 2导 填入到前两行
                for (int j = 0; j < shortSize; j++){
                    LEADS_12[i][j] = shorWaveData1[i][j];
                }
            } else if (i == 2){
                for (int j = 0; j < shortSize; j++){
                    // Row 2 = II − I, e.g. I = 3, II = 4 gives 1; the short cast can wrap if the
                    // difference leaves the short range.
                    LEADS_12[i][j] = (short) (shorWaveData1[1][j] - shorWaveData1[0][j]);
                }
            } else if (i == 3){
                for (int j = 0; j < shortSize; j++){
                    // The double result is truncated toward zero: I = 3, II = 4 gives
                    // (short)(-3.5) = -3.
                    LEADS_12[i][j] = (short) (-0.5 * (  shorWaveData1[1][j] + shorWaveData1[0][j]));
                }
            } else if (i == 4){
                for (int j = 0; j < shortSize; j++){
                    // I − 0.5·II: with I = 3, II = 4 this gives 1.
                    LEADS_12[i][j] = (short) (shorWaveData1[0][j] - 0.5 * shorWaveData1[1][j]);
                }
            } else if (i == 5) {
                for (int j = 0; j < shortSize; j++){
                    // II − 0.5·I: with I = 3, II = 4 this gives 2.5, truncated to 2.
                    LEADS_12[i][j] = (short) (shorWaveData1[1][j] - 0.5 * shorWaveData1[0][j] );
                }
            } else {
                for (int j = 0; j < shortSize; j++){
                    // i − 4 maps rows 6..11 onto source rows 2..7.
                    LEADS_12[i][j] = shorWaveData1[i - 4][j];
                }
            }
        }
        return LEADS_12;
    }

    //将12导数据转化成为byte类型
    public byte[] get12LeadDataByteArray(short[][] LEADS_12){
        // Interleaves sample-major like the 8-lead serializer, but with a stride of leadscount × 2
        // (24 for 12 rows) and low byte first.
        byte[] temp = new byte[LEADS_12.length * LEADS_12[0].length * 2];
        ByteOrder nativeOrder = ByteOrder.nativeOrder();
        short leadscount = (short) LEADS_12.length;
        for (int i = 0; i < LEADS_12.length ; i++){
            for (int j = 0; j < LEADS_12[i].length; j++){
                short value = LEADS_12[i][j];
                // Row i, sample j lands at bytes j*24 + 2i and j*24 + 2i + 1 for 12 rows.
                temp[j * leadscount * 2 + i * 2] = (byte) value;    //低八位
                temp[j * leadscount * 2 + i * 2 +1] = (byte) (value >> 8);//高八位
            }
        }
        return temp;
    }

    //获取数据包中的零值点个数
    public int getZeroCount(short[][] mEffectiveData){
        // Counts exact zeros across every row of the argument, not the field of the same name;
        // detached leads decode as all zeros and so add their full length.
        int number = 0;
        for (int i = 0; i < mEffectiveData.length; i++){
            for(int j = 0; j < mEffectiveData[i].length; j++){
                if(mEffectiveData[i][j] == 0){
                    number++;    //零点个数
                }
            }
        }
        return number;
    }
    //转换成8导联的二位数组
    private short[][] getFormOfShortResult(int[][] result) {
        // Always allocates LEADCOUNT rows; the copy walks the input's row count and uses row 0's
        // length for every row.
        short[][] shorResult = new short[LEADCOUNT][result[0].length];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result[0].length; j++) {
                shorResult[i][j] = (short) result[i][j];
            }
        }
        return shorResult;
    }

    //获取当前数据包中导联状态  1表示脱落 0表示未脱落 顺序：1导 2导 v1 v2 v3 v4 v5 v6
    public int[] getLeadStatus(){
        // Inverts each status getter, so 1 means detached; the order matches the bits of mLeadFall
        // from 1 to 128.
        int result[] = new int[LEADCOUNT]; //存状态 int类型
        int i = 0;
        result[i++] = !getOneGuideStatus() ? 1 : 0;
        result[i++] = !getTwoGuideStatus() ? 1 : 0;
        result[i++] = !getV1Status() ? 1 : 0;
        result[i++] = !getV2Status() ? 1 : 0;
        result[i++] = !getV3Status() ? 1 : 0;
        result[i++] = !getV4Status() ? 1 : 0;
        result[i++] = !getV5Status() ? 1 : 0;
        result[i++] = !getV6Status() ? 1 : 0;

        return result;
    }



    //返回全部数据
    public byte[] getTotalData(){
        return mTotalData;
    }

    //得到帧顺序
    public int getFrameSequence(){
        // Reads the stored byte as unsigned, so the sequence runs 0..255 instead of wrapping to
        // negative values.
        return getUnsignedByte(mFrameSequence);  //得到帧顺序
    }

    //得到电量
    public byte getPower(){
        return mPower;
    }


    //得到校验位
    public byte getCheckBit(){
        return mCheckBit;
    }

    //判断1导的导联脱落状态
    public boolean getOneGuideStatus(){
        // True means connected: the method tests bit 0 of mLeadFall and returns true when it is
        // clear; the seven getters below test bits 1–7 the same way.
        return getUnsignedByte((byte)(mLeadFall & 1)) == 0; //不等于0 导联脱落 为1
    }

    //判断2导的导联脱落状态
    public boolean getTwoGuideStatus(){
        return getUnsignedByte((byte)(mLeadFall & 2)) == 0; //不等于0 导联脱落 为1
    }

    //判断V1的导联脱落状态
    public boolean getV1Status(){
        return getUnsignedByte((byte)(mLeadFall & 4)) == 0; //不等于0 导联脱落 为1
    }

    //判断V2的导联脱落状态
    public boolean getV2Status(){
        return getUnsignedByte((byte)(mLeadFall & 8)) == 0; //不等于0 导联脱落 为1
    }

    //判断V3的导联脱落状态
    public boolean getV3Status(){
        return getUnsignedByte((byte)(mLeadFall & 16)) == 0; //不等于0 导联脱落 为1
    }

    //判断V4的导联脱落状态
    public boolean getV4Status(){
        return getUnsignedByte((byte)(mLeadFall & 32)) == 0; //不等于0 导联脱落 为1
    }

    //判断V5的导联脱落状态
    public boolean getV5Status(){
        return getUnsignedByte((byte)(mLeadFall & 64)) == 0; //不等于0 导联脱落 为1
    }

    //判断V6的导联脱落状态
    public boolean getV6Status(){
        return getUnsignedByte((byte)(mLeadFall & 128)) == 0; //不等于0 导联脱落 为1
    }


    //得到1导联数组 返回1导导联数据数组
    public int[] getOneGuideDataSet(){
        return mOneGuideDataSet;
    }

    //得到2导联数组
    public int[] getTwoGuideDataSet(){
        return mTwoGuideDataSet;
    }

    //得到V1导联数组
    public int[] getV1DataSet(){
        return mV1DataSet;
    }

    //得到V2导联数组
    public int[] getV2DataSet(){
        return mV2DataSet;
    }

    //得到V3导联数组
    public int[] getV3DataSet(){
        return mV3DataSet;
    }

    //得到V4导联数组
    public int[] getV4DataSet(){
        return mV4DataSet;
    }

    //得到V5导联数组
    public int[] getV5DataSet(){
        return mV5DataSet;
    }

    //得到V6导联数组
    public int[] getV6DataSet(){
        return mV6DataSet;
    }

    //提取byte中的int类型的值
    public int getUnsignedByte (byte data){ //将data字节型数据转换为0~255 （0x00 - 0xFF）
        // Masking with 0xFF undoes sign extension, e.g. (byte) 0x88 gives 136 instead of -120.
        return data &0xFF;
    }

    public String getString(int[] intValue){
        // Joins the values with a comma after each one, including the last, e.g. {1, 2} gives
        // "1,2,"; an empty array gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < intValue.length; i++) {
            builder.append(intValue[i] + ",");
        }
        return builder.toString();
    }

    //将字节数组转换为十六进制的字符串
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for(int i = 0; i < src.length; i++){
            int v = src[i] & 0xFF;     //取无符号值
            String hv = Integer.toHexString(v);//转化成16进制字符串
            // Each byte is written as "index:hh;", e.g. {0x01, 0xAB} gives "0:01;1:ab;".
            stringBuilder.append(i + ":");
            if (hv.length() < 2) {//字符串长度
                stringBuilder.append(0);//不足两位补0
            }
            stringBuilder.append(hv + ";");
        }
        return stringBuilder.toString();
    }

    //将十六进制的字符串 转化成 字节数组
    public static byte[] hexStringToByte(String hex) {
        // Two characters make one byte; len rounds down, so a final odd character is ignored.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // The first character is the high nibble, e.g. "1f" gives 0x1F.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // The digit's position in the lowercase digit string is its value: '0'..'9' give 0..9 and
        // 'a'..'f' give 10..15.
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }
}
