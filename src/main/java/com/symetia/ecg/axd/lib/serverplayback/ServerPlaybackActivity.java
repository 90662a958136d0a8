/*
 * Shows a cardiograph view fed by data streamed from a server socket. onCreate loads the layout
 * and view by resource name and creates a SocketClient. The client's receive callback reads up to
 * 4096 bytes per call and puts the bytes left over from the previous read in front of them. It
 * keeps whatever follows the last whole multiple of 16 bytes as the next leftover, decodes the
 * buffer into short[][] samples and adds them to the view. At the same time, requestClientId
 * fetches a client id over HTTP and hands it to clientIdHandler, which sends it to the socket as a
 * "group" JSON message; socketClient is assigned before that request starts.
 */
package com.symetia.ecg.axd.lib.serverplayback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.symetia.ecg.axd.lib.collect.btTools.BluetoothTools;
import com.symetia.ecg.axd.lib.collect.controls.Cardiograph12View;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.serverplayback.socket.SocketClient;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerPlaybackActivity extends Activity {

    private static int leadCount = 8;
    SocketClient socketClient;
    private BluetoothTools bluetoothTools;
    private Cardiograph12View cardiographView;
    private InputStream inputStream;
    String clientId;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * the client id is moved off OkHttp's callback thread before it is stored and sent.
     */
    private Handler clientIdHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clientId = (String) msg.obj;
            Log.v("s2","s2---->"+clientId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group",clientId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // For a client id of "abc", the bytes of {"group":"abc"} are sent, encoded with the
            // platform default charset.
            socketClient.send(jsonObject.toString().getBytes());
        }
    };
    private List<EffectivePackageData> packageDataList = new ArrayList<>();
    // 上次读到的不满16字节的半包，拼到下次读到的数据前面
    private byte[] partialPackage = new byte[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("ecgPlayback", "-------get package name:" + getPackageName());
        // The layout and view ids are looked up by name in the running app's package, so these
        // resources must exist there; getIdentifier returns 0 for a name it does not find.
        setContentView(getResources().getIdentifier("cardiograph_view_layout", "layout", getPackageName()));
        cardiographView = (Cardiograph12View) findViewById(getResources().getIdentifier("digestView", "id", getPackageName()));
        // BluetoothTools is a shared singleton, and the muscle-filter switch is read from it again
        // for every received batch.
        bluetoothTools = BluetoothTools.getBluetoothToolsInstance();
        //建立和服务器的连接
        socketClient = new SocketClient(new SocketClientResponseInterface() {
            @Override
            public void onSocketConnect() {

            }

            //获取服务器发来的数据进行处理
            @Override
            public void onSocketReceive(Object data, int length) {
                // The receive thread passes the socket InputStream itself, so each callback
                // performs one blocking read; the length argument is not used here.
                inputStream = (InputStream) data;
                try {
                    byte[] bufferTemp = new byte[4096];
                    int readLength = inputStream.read(bufferTemp);
                    // A return value of -1 means end of stream; nothing is decoded or kept in that
                    // case.
                    if (readLength != -1) {
                        Log.v("S-----》",readLength+"");
                        // The new buffer holds the previous leftover followed by the bytes just
                        // read.
                        final byte[] buffer = new byte[partialPackage.length + readLength];
                        System.arraycopy(partialPackage, 0, buffer, 0, partialPackage.length);
                        System.arraycopy(bufferTemp, 0, buffer, partialPackage.length, readLength);
                        // For example, a 5-byte leftover plus 100 new bytes gives 105 bytes; 105 %
                        // 16 = 9, so bytes 96 to 104 become the new leftover. When the total is an
                        // exact multiple of 16, the leftover becomes empty.
                        partialPackage = Arrays.copyOfRange(buffer, buffer.length - buffer.length % 16, buffer.length);
                        EffectivePackageData packageData = new EffectivePackageData(buffer);
                        final short[][] decodeSamples = packageData.getDataFromPackage();
                        // Each decoded batch goes to the view together with the current filter
                        // flag, so toggling the switch affects the next batch.
                        cardiographView.addSamples(decodeSamples, bluetoothTools.getMuscleFilterSwitch());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSocketDisable(String errorMessage, int exceptionId) {

            }
        });
        //获取client id
        requestClientId();
    }

    /**
     * Issues an asynchronous GET request; the result reaches the socket only through
     * clientIdHandler.
     */
    private void requestClientId() {
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url("http://ecg-server.example/v1_9/doctor/ecg/1/ecg_monitor")
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // On failure, no client id is produced and no group message is sent.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Responses that are not successful are dropped without parsing.
                if (response.isSuccessful()){
                    Log.d("okhttpLog", "获取数据成功了");
                    Log.d("okhttpLog", "response.code()==" + response.code());
                    // The body can be read only once, so it is kept in strS for both logging and
                    // parsing.
                    String strS = response.body().string();
                    Log.d("okhttpLog", "response.body().string()==" + strS);
                    try {
                        JSONObject jsonObject2 = new JSONObject(strS);
                        // A missing "datas" key or an empty array throws JSONException, which is
                        // caught below, and no message is posted.
                        JSONArray jsonarray=jsonObject2.getJSONArray("datas");
                        JSONObject jsonObject = jsonarray.getJSONObject(0);
                        String userName = jsonObject.optString("client_id");
                        Message message = new Message();
                        // The handler does not check what, so the value 1 has no effect on it.
                        message.what = 1;
                        message.obj = userName;
                        clientIdHandler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
