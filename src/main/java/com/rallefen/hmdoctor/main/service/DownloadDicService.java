/*
 * Brings locally stored dictionary tables up to date with the server and then stops itself. On
 * each start it reads the dictionary codes from BasicDataDao and posts them in one version query.
 * handleVersions compares each returned version with the one stored locally and downloads every
 * table whose stored version is non-empty and different, replacing its contents through the dao.
 * The static pendingCount and completedCount track those downloads. The service stops when the two
 * counts become equal, or when the version query fails, finds no network or returns nothing
 * usable.
 */
package com.rallefen.hmdoctor.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.SyncTaskRunner;
import com.rallefen.hmdoctor.main.bean.DicVersionBeans;
import com.rallefen.hmdoctor.main.bean.DicVersionList;
import com.rallefen.hmdoctor.main.bean.DictionaryReturnBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;

public class DownloadDicService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh dao is created on every start command and is used by all the callbacks that
        // follow.
        dao = new BasicDataDao(this);
        SyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // With a null or empty code list no request is sent, and this path does not call
                // stopThisService.
                ArrayList<String> svnTables = dao.getSvnDicCodes();
                if (svnTables != null && svnTables.size() > 0) {
                    LogUtil.i("selectAllTable:" + svnTables.size());
                    //检查所有表的最新版本
                    requestDictVersions(svnTables);
                }
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set in onStartCommand; the other methods read it, so they depend on a start command having
     * run.
     */
    private BasicDataDao dao;
    /**
     * Static, so shared by every instance in the process: pendingCount counts downloads started,
     * and completedCount counts those ended by success, failure or no network. Equality of the two
     * is the stop condition.
     */
    private static int pendingCount = 0;
    private static int completedCount = 0;


    private void requestDictVersions(ArrayList<String> dictcodeList) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryLastDicListUrl,new RallefenParamsBuilder(this));
        for (int i = 0; i < dictcodeList.size(); i++) {
            // Codes go out as indexed keys: a list of two codes is sent as dicCodes[0] and
            // dicCodes[1].
            params.addStr("dicCodes[" + i + "]", dictcodeList.get(i));
        }
        RequestUtils.sendPost(this, params, new MRequestListener<DicVersionBeans>(this) {

            @Override
            public void onSuccessed(DicVersionBeans result) {
                handleVersions(result);
            }

            @Override
            public void finished() {
            }

            @Override
            public void onFailure(Throwable ex) {
                // A failed version query ends the service without touching any table.
                stopThisService();
            }

            @Override
            public void onLoading(long total, long current, boolean isLoading) {
            }

            @Override
            public void onNoNetwork() {
                stopThisService();
            }

            @Override
            public void onStart() {
            }

        });
    }

    // 遍历版本，需要下载则异步下载
    private void handleVersions(DicVersionBeans vbeans) {
        if (vbeans.status == true) {
            ArrayList<DicVersionList> vList = vbeans.versions;
            // With no versions there is nothing to compare, so the service stops right away.
            if (vList == null || vList.isEmpty()) {
                stopThisService();
                return;
            }
            LogUtil.i("versionList:" + vList.size());
            for (DicVersionList versionList : vList) {
                // Entries missing a code or a version are skipped and never counted.
                if (TextUtils.isEmpty(versionList.dicCode) || TextUtils.isEmpty(versionList.version)) {
                    continue;
                }
                // Only tables that already exist locally with a non-empty stored version are
                // updated; a table missing locally is not created here.
                if (dao.isTableExists(versionList.dicCode)) {
                    String svn = dao.getSvnNoByCode(versionList.dicCode);
                    if (!TextUtils.isEmpty(svn) && !svn.equals(versionList.version)) {
                        // Incremented before the request is sent, so each download is already
                        // counted as pending when its callback runs.
                        pendingCount++;
                        downloadDictionary(versionList);
                    }
                }
            }
            // When no download was started the counts are still equal and the service stops here.
            // Otherwise the last download callback stops it: two mismatched tables raise
            // pendingCount by two, and the second callback to finish makes the counts equal.
            if (pendingCount == completedCount) {
                stopThisService();
            }
        } else {
            // A false status stops the service with no downloads.
            stopThisService();
        }
    }

    // 下载字典表
    private void downloadDictionary(DicVersionList versionList) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.downLastDicUrl,new RallefenParamsBuilder(this));
        params.addStr("dicCode", versionList.dicCode);
        // The doctor id is sent as a string under the id key.
        params.addStr("id", HmApplication.getUserInfo().getDocId() + "");
        RequestUtils.sendPost(this, params, new MRequestListener<DictionaryReturnBean>(this) {

            @Override
            public void onSuccessed(DictionaryReturnBean result) {
                {
                    // Counted before the replace, so a dictionary that fails to save still counts
                    // as finished.
                    completedCount++;
                    try {
                        dao.replaceDictionary(result);
                    } catch (Exception ex) {
                        // 抛出异常，加try..catch可以避免程序直接停止运行
                        LogUtil.i("DownloadDicService:" + ex.getMessage());
                    }
                    if (pendingCount == completedCount) {
                        stopThisService();
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                // Failures count as completed too; otherwise the counts would not meet and this
                // path would never stop the service.
                completedCount++;
                if (pendingCount == completedCount) {
                    stopThisService();
                }
            }

            @Override
            public void onNoNetwork() {
                completedCount++;
                if (pendingCount == completedCount) {
                    stopThisService();
                }
            }

            @Override
            public void finished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isLoading) {
            }

            @Override
            public void onStart() {
            }

        });
    }

    private void stopThisService() {
        // Stops this service through an explicit intent naming its own class.
        Intent intent = new Intent(this, DownloadDicService.class);
        stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind, and the service is driven only through start
        // commands.
        return null;
    }


}
