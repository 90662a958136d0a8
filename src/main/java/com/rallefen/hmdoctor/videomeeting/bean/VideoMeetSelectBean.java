/*
 * Response listing selectable doctors, parsed by RallefenParser. datas is an ArrayList of Doctors,
 * the same type DoctorListAdapter.setmList accepts, and stays null when absent.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class VideoMeetSelectBean extends ReturnBase
{
    private ArrayList<Doctors> datas;

    public ArrayList<Doctors> getDatas()
    {
        return datas;
    }

    public void setDatas(ArrayList<Doctors> datas)
    {
        this.datas = datas;
    }

}
