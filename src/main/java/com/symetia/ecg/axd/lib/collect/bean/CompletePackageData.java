/*
 * Parses one framed eight-lead signal packet from a byte array into eight per-lead sample arrays,
 * and offers conversions of those samples. The constructor reads a big-endian length at bytes 4–5
 * and checks it against the array size. It then slices out the sample bytes and the trailing
 * lead-off, power and check bytes, and calls assignDataSet. That step decodes each two-byte pair
 * into a signed 12-bit value for every lead whose lead-off bit is clear. Callers then take an
 * 8-row short matrix from getDataFromPackage and may reshape it with the interleaving, 12-row
 * derivation and byte-packing helpers, while the static hex helpers use no packet state.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import java.nio.ByteOrder;

public class CompletePackageData extends BaseCompletePackageData {
    /**
     * Log tag used for the lead-off messages written in assignDataSet.
     */
    private String Tag = "CompletePackageData";
    /**
     * Holds the caller's array itself without copying, so getTotalData returns that same
     * reference.
     */
    private byte[] mTotalData;
    // 有效数据长度
    private int mEffectiveDataLength;
    // 导联脱落
    private byte mLeadFall;
    // 电量
    private byte mPower;
    // 校验位
    private byte mCheckBit;
    // 有效数据
    private byte[] mEffectiveData;
    // 8导导联数据长度
    private int mGuideDataLength;

    /**
     * Decoded samples per lead, one entry per 16-byte sample group; a lead whose lead-off bit is
     * set keeps the all-zero array allocated in the constructor.
     */
    private int[] mOneGuideDataSet;
    private int[] mTwoGuideDataSet;
    private int[] mV1DataSet;
    private int[] mV2DataSet;
    private int[] mV3DataSet;
    private int[] mV4DataSet;
    private int[] mV5DataSet;
    private int[] mV6DataSet;
    /**
     * Leads per sample group; sizes the buffer in getEffectiveDataFormOfBytes and the rows in
     * getFormOfShortResult and getLeadStatus.
     */
    private int LEADCOUNT = 8;

    public CompletePackageData(byte[] input)
    {
        // Bytes 4 and 5 must exist before the length can be read.
        if (input.length < 6)
        {
            throw new IllegalArgumentException("package too short: " + input.length);
        }
        mTotalData = input;
        // Big-endian length covering the sample bytes plus the lead-off and power bytes; bytes
        // 0x00,0x82 give 130.
        mEffectiveDataLength = (getUnsignedByte(mTotalData[4]) << 8) + getUnsignedByte(mTotalData[5]);
        // With length L the last byte read is the check byte at index L+6, so the package needs at
        // least L+7 bytes; an L below 2 would make the sample byte count negative.
        if (mEffectiveDataLength < 2 || 5 + mEffectiveDataLength - 2 + 3 >= mTotalData.length)
        {
            throw new IllegalArgumentException("invalid effective data length " + mEffectiveDataLength
                    + " for package length " + mTotalData.length);
        }
        // For L=130: sample bytes at 6..133, lead-off at 134, power at 135, check at 136.
        mLeadFall = mTotalData[5 + mEffectiveDataLength - 2 + 1];
        mPower = mTotalData[5 + mEffectiveDataLength - 2 + 2];
        mCheckBit = mTotalData[5 + mEffectiveDataLength - 2 + 3];

        //将获取到原始数据,有效数据给取出来
        mEffectiveData = new byte[mEffectiveDataLength - 2];
        int j=0;
        // Copies indices 6 through L+3, exactly L-2 bytes.
        for(int i=6; i<5+mEffectiveDataLength-2+1; j++,i++)
        {
            mEffectiveData[j] = mTotalData[i];
        }

        //每一导联数据的点数
        mGuideDataLength = (mEffectiveDataLength - 2) / 16;
        //每一导联的点
        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];

        //给每一个导联的数据赋值
        assignDataSet();
        Log.i("lyj", "--------a total data's length:" + mTotalData.length);
    }

    public byte[] getEffectiveData(){
        return mEffectiveData;
    }

    private byte[] resultDataFormOfByte;



    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    //convert a byte to a two-digit hex string
    public String bytesToHexChar(byte b){
        StringBuilder builder = new StringBuilder();
        // Masking with 0xFF gives the unsigned value, and one-digit results get a leading zero, so
        // 0x0A gives "0a" and -1 gives "ff".
        String s = Integer.toHexString(b & 0xFF);
        if(s.length()<2){
            builder.append(0);
        }
        builder.append(s);
        return builder.toString();
    }

    // 每个采样点16字节，每导联2字节(12位)，第一个字节bit3为符号位，为1时按负值扩展
    private void assignDataSet()
    {

        // 导联脱落
        boolean hasOverOneGuide = getOneGuideStatus();
        // A lead is decoded only when its lead-off bit is clear; otherwise only a log line is
        // written and its array stays zero.
        if(hasOverOneGuide)
        {
            // The point count is (L-2)/16 by integer division, so with L=140 (138 sample bytes) 8
            // points are decoded and the last 10 bytes are ignored.
            for(int i=0; i<mGuideDataLength; i++)
            {
                // Bit 3 of the high byte is the sign; when set, OR-ing in 0xF0 and casting to
                // short sign-extends, so 0x0F,0xFF gives -1 and 0x08,0x00 gives -2048.
                if(getUnsignedByte((byte)(mEffectiveData[i * 16] & 8)) == 0)
                {
                    // The upper nibble is dropped, so 0x07,0xFF gives 2047 and 0x01,0x00 gives
                    // 256; positive results lie in 0..2047.
                    mOneGuideDataSet[i] = (mEffectiveData[i * 16] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 1]);
                    Log.v("wfq", " mEffectiveData[i]---1--->" + mEffectiveData[i * 16]);
                    Log.v("wfq", " mEffectiveData[i]---1--->" + mEffectiveData[i * 16 + 1]);

                    Log.v("wfq", " mOneGuideDataSet[i]---1--->" + mOneGuideDataSet[i]);
                }
                else
                {
                    //赋负值
                    mOneGuideDataSet[i] = (short)(((mEffectiveData[i * 16] | 240) << 8) | (mEffectiveData[i * 16 + 1] & 255));
                    Log.v("wfq", " mOneGuideDataSet[i]---2--->" + mOneGuideDataSet[i]);
                    Log.v("wfq", " mEffectiveData[i]---2--->" + mEffectiveData[i * 16]);
                    Log.v("wfq", " mEffectiveData[i]---2--->" + mEffectiveData[i * 16 + 1]);

                }
            }

        }
        else
            Log.i(Tag, "1导导联脱落");

        boolean hasOverTwoGuide = getTwoGuideStatus();
        if(hasOverTwoGuide)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                // Same decoding for the second lead, from bytes 2 and 3 of each 16-byte group;
                // each later lead moves two bytes along, ending at bytes 14 and 15.
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 2] & 8)) == 0)
                {
                    mTwoGuideDataSet[i] = (mEffectiveData[i * 16 + 2] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 3]);
                }
                else
                {
                    mTwoGuideDataSet[i] = (short)(((mEffectiveData[i * 16 + 2] | 240) << 8) | (mEffectiveData[i * 16 + 3] & 255));
                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        }
        else
            Log.i(Tag, "2导导联脱落");

        // V1 tests lead-off bit value 4; V2 through V6 follow with 8, 16, 32, 64 and 128.
        boolean hasOverV1 = getV1Status();
        if(hasOverV1)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 4] & 8)) == 0)
                {
                    mV1DataSet[i] = (mEffectiveData[i * 16 + 4] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 5]);
                }
                else
                    mV1DataSet[i] = (short)(((mEffectiveData[i * 16 + 4] | 240) << 8) | (mEffectiveData[i * 16 + 5] & 255));

            }
        }
        else
            Log.i(Tag, "V1导联脱落");

        boolean hasOverV2 = getV2Status();
        if(hasOverV2)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 6] & 8)) == 0)
                {
                    mV2DataSet[i] = (mEffectiveData[i * 16 + 6] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 7]);
                }
                else
                    mV2DataSet[i] = (short)(((mEffectiveData[i * 16 + 6] | 240) << 8) | (mEffectiveData[i * 16 + 7] & 255));

            }
        }
        else
            Log.i(Tag, "V2导联脱落");

        boolean hasOverV3 = getV3Status();
        if(hasOverV3)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 8] & 8)) == 0)
                {
                    mV3DataSet[i] = (mEffectiveData[i * 16 + 8] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 9]);
                }
                else
                    mV3DataSet[i] = (short)(((mEffectiveData[i * 16 + 8] | 240) << 8) | (mEffectiveData[i * 16 + 9] & 255));

            }
        }
        else
            Log.i(Tag, "V3导联脱落");

        boolean hasOverV4 = getV4Status();
        if(hasOverV4)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 10] & 8)) == 0)
                {
                    mV4DataSet[i] = (mEffectiveData[i * 16 + 10] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 11]);
                }
                else
                    mV4DataSet[i] = (short)(((mEffectiveData[i * 16 + 10] | 240) << 8) | (mEffectiveData[i * 16 + 11] & 255));

            }
        }
        else
            Log.i(Tag, "V4导联脱落");

        boolean hasOverV5 = getV5Status();
        if(hasOverV5)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 12] & 8)) == 0)
                {
                    mV5DataSet[i] = (mEffectiveData[i * 16 + 12] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 13]);
                }
                else
                    mV5DataSet[i] = (short)(((mEffectiveData[i * 16 + 12] | 240) << 8) | (mEffectiveData[i * 16 + 13] & 255));

            }
        }
        else
            Log.i(Tag, "V5导联脱落");

        boolean hasOverV6 = getV6Status();
        if(hasOverV6)
        {
            for(int i=0; i<mGuideDataLength; i++)
            {
                if(getUnsignedByte((byte)(mEffectiveData[i * 16 + 14] & 8)) == 0)
                {
                    mV6DataSet[i] = (mEffectiveData[i * 16 + 14] & 15) << 8 | getUnsignedByte(mEffectiveData[i * 16 + 15]);
                }
                else
                    mV6DataSet[i] = (short)(((mEffectiveData[i * 16 + 14] | 240) << 8) | (mEffectiveData[i * 16 + 15] & 255));

            }
        }
        else
            Log.i(Tag, "V6导联脱落");
    }

    public byte[] getEffectiveDataFormOfBytes(short[][] src){
        // Output mirrors the packet's sample layout: 16 bytes per point, two per lead, high byte
        // first. The size comes from src[0].length, so every row must have that length and src may
        // have at most 8 rows.
        byte[] buffer=new byte[LEADCOUNT*src[0].length*2];
        for(int m=0;m<src.length;m++){
            for(int n=0;n<src[m].length;n++){
                short temp=src[m][n];
                // Lead 3 of point 2 goes to 3*2+2*16=38; a value of -1 writes 0xFF,0xFF, which
                // assignDataSet decodes back to -1.
                int index=m*2+n*16;
                buffer[index+1]=(byte)temp;
                buffer[index]=(byte)(temp>>8);
            }
        }
        return buffer;
    }



    //(leads,points)-->(points*leads), interleaved by point
    public short[] transformTwoDimensArrayToOneDimenArray(short[][] src){
        // Every row must be src[0].length long.
        short[] result = new short[src.length*src[0].length];
        for(int m = 0;m<src.length;m++){
            for(int n=0;n<src[m].length;n++){
                // Point-major order: with 8 leads, point 2 lead 3 lands at 2*8+3=19.
                result[n*src.length+m]=src[m][n];
            }
        }
        return result;
    }

    //(points*8)-->(8,points)
    public short[][] transformOneDimenArrayToTwoDimensArray(short[] src){
        // Inverse of the interleave for exactly 8 leads; a length not divisible by 8 loses its
        // tail, so 20 values give 2 points and drop the last 4.
        short[][] result = new short[8][src.length/8];
        for(int i=0;i<8;i++){
            for(int j=0;j<src.length/8;j++){
                result[i][j]=src[i+j*8];
            }
        }
        return result;
    }

    //(8,points)-->(12,points)
    public short[][] get12LeadsDataFromSourceArray(short[][] src){
        // Needs at least 8 source rows; rows 6–11 copy source rows 2–7 unchanged.
        short[][] result =new short[12][src[0].length];
        int rate=src[0].length;
        for(int i=0;i<12;i++){

            if((i==0)||(i==1)){
                for(int m=0;m<rate;m++){
                    result[i][m]=src[i][m];
                }
            }else{
                if(i==2){
                    for(int m=0;m<rate;m++){
                        // With row0=100 and row1=300 at a point, this row gets 200 and the next
                        // three get -200, -50 and 250.
                        result[i][m]= (short) (src[1][m]-src[0][m]);
                    }
                }else if(i==3){
                    for(int m=0;m<rate;m++){
                        // Casting the double to short truncates toward zero, so row0=1, row1=0
                        // gives -0.5 and stores 0.
                        result[i][m]=(short)(-0.5*(src[1][m]+src[0][m]));
                    }
                }else if(i==4){
                    for(int m=0;m<rate;m++){
                        result[i][m]=(short)(src[0][m]-0.5*src[1][m]);
                    }
                }else if(i==5){
                    for(int m=0;m<rate;m++){
                        result[i][m]=(short)(src[1][m]-0.5*src[0][m]);
                    }
                }else{
                    for(int m=0;m<rate;m++){
                        result[i][m]=src[i-4][m];
                    }
                }
            }
        }
        return result;
    }

    //获取12导联数据的byte数组(低字节在前)
    public byte[] get12LeadDataByteArray(short[][] src){
        ByteOrder.nativeOrder();
        short columnCount=(short)src.length;
        // Point-major, little-endian layout: each point takes rows*2 bytes, low byte first for
        // each row.
        byte[] buffer=new byte[src.length*src[0].length *2];
        for(int m = 0; m<src.length; m++){
            for(int n=0; n<src[m].length; n++){
                short temp=src[m][n];
                // With 12 rows, point 1 row 3 starts at 1*24+6=30.
                int indexStart=n*columnCount*2+m*2;
                buffer[indexStart]=(byte)temp;
                buffer[indexStart+1]=(byte)(temp>>8);
            }
        }
        return buffer;
    }

    public int getZeroCount(short[][] src){
        // A lead with its lead-off bit set was never decoded, so it adds its whole row to this
        // count.
        int count=0;
        for(int m = 0; m<src.length; m++){
            for(int n=0; n<src[m].length; n++){
                if(src[m][n]==0){
                    count++;
                }
            }
        }
        return count;
    }

    private  short[][] getFormOfShortResult(int[][] src){
        // Decoded samples lie in -2048..2047, so the int-to-short cast keeps every value.
        short[][] result=new short[LEADCOUNT][src[0].length];
        for(int m=0;m<src.length;m++){
            for(int n=0;n<src[0].length;n++){
                result[m][n]=(short)src[m][n];
            }
        }
        return result;
    }

    public  short[][] getDataFromPackage(){
        // These rows are replaced by references to the stored lead arrays; only the short copy is
        // returned, so edits to the result do not reach the stored samples.
        int[][] oringData=new int[8][this.getOneGuideDataSet().length];
        oringData[0]=this.getOneGuideDataSet();
        oringData[1]=this.getTwoGuideDataSet();
        oringData[2]=this.getV1DataSet();
        oringData[3]=this.getV2DataSet();
        oringData[4]=this.getV3DataSet();
        oringData[5]=this.getV4DataSet();
        oringData[6]=this.getV5DataSet();
        oringData[7]=this.getV6DataSet();
        return getFormOfShortResult(oringData);
    }

    public int[] getLeadStatus()
    {
       // Entry i is 0 when bit i of the lead-off byte is clear and 1 when set; a lead-off byte of
       // 0x05 gives 1,0,1,0,0,0,0,0.
       int[] leadStatus = new int[LEADCOUNT];
        if(getOneGuideStatus())
            leadStatus[0] = 0;
        else
            leadStatus[0] = 1;

        if(getTwoGuideStatus())
            leadStatus[1] = 0;
        else
            leadStatus[1] = 1;

        if(getV1Status())
            leadStatus[2] = 0;
        else
            leadStatus[2] = 1;
        if(getV2Status())
            leadStatus[3] = 0;
        else
            leadStatus[3] = 1;
        if(getV3Status())
            leadStatus[4] = 0;
        else
            leadStatus[4] = 1;
        if(getV4Status())
            leadStatus[5] = 0;
        else
            leadStatus[5] = 1;
        if(getV5Status())
            leadStatus[6] = 0;
        else
            leadStatus[6] = 1;
        if(getV6Status())
            leadStatus[7] = 0;
        else
            leadStatus[7] = 1;
        return leadStatus;
    }

    public byte[] getTotalData() {
        return mTotalData;
    }

    public byte getPower() {
        return mPower;
    }

    public byte getCheckBit() {
        return mCheckBit;
    }

    public boolean getOneGuideStatus()
    {
        // A clear bit means the lead's samples were decoded; each status method tests one bit,
        // from value 1 here up to 128 for V6.
        if (getUnsignedByte((byte)(mLeadFall & 1)) == 0)
        {
            return true;
        }
        else
            return false;
    }

    public boolean getTwoGuideStatus()
    {
        if(getUnsignedByte((byte)(mLeadFall & 2)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV1Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 4)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV2Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 8)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV3Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 16)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV4Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 32)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV5Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 64)) == 0)
            return true;
        else
            return false;
    }

    public boolean getV6Status()
    {
        if(getUnsignedByte((byte)(mLeadFall & 128)) == 0)
            return true;
        else
            return false;
    }

    public int[] getOneGuideDataSet()
    {
        return mOneGuideDataSet;
    }

    public int [] getTwoGuideDataSet(){
        return mTwoGuideDataSet;
    }

    public int [] getV1DataSet(){
        return mV1DataSet;
    }

    public int [] getV2DataSet(){
        return mV2DataSet;
    }

    public int [] getV3DataSet(){
        return mV3DataSet;
    }

    public int [] getV4DataSet(){
        return mV4DataSet;
    }

    public int [] getV5DataSet(){
        return mV5DataSet;
    }

    public int [] getV6DataSet(){
        return mV6DataSet;
    }

    public String getString(int[] oneGuideDataSet) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < oneGuideDataSet.length; i++) {
            // Every value is followed by a comma, the last included, so {1,2} gives "1,2,".
            builder.append(oneGuideDataSet[i] + ",");
        }
        return builder.toString();
    }
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null; otherwise each byte is written as index, colon, two
        // hex digits and a semicolon, so {0x0A} gives "0:0a;".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(i+":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv+";");
        }
        return stringBuilder.toString();
    }

    public static String bytesToHexString1(byte[] src) {
        // Null gives null and an empty array gives an empty string; {0x0A,(byte)0xFF} gives
        // "0aff".
        if (src == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, len = src.length; i < len; i++) {
            if ((src[i] & 0xFF) < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(src[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        // Characters are paired with the high nibble first; an odd final character is ignored, so
        // "0a1f" gives 0x0A,0x1F.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];

        char[] chars = hex.toCharArray();

        for (int i = 0; i < len; i++) {
            int pos = i * 2;

            result[i] = (byte) (toByte(chars[pos]) << 4 | toByte(chars[pos + 1]));
        }
        return result;
    }
    private static byte toByte(char c) {
        // Only lowercase hex digits map to 0–15; any other character yields -1.
        byte b = (byte) "0123456789abcdef".indexOf(c);

        return b;
    }

    public int getUnsignedByte(byte data){      //将data字节型数据转换为0~255(0xFF即BYTE)。
        // (byte)0xF0 is -16 as a signed byte and 240 here.
        return data&0xFF;
    }
}
