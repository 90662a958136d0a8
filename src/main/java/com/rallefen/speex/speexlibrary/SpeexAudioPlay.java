/*
 * Plays Speex audio files one at a time through a single shared SpeexDecoderPlay kept in the
 * static PlayInfo holder, and every read or change of that holder happens under the static mutex.
 * play() starts a new thread that stops any existing player, installs a fresh player and file
 * name, then runs decodePlay outside the lock. While it runs, stop() and isPlay() can still be
 * called. stop() clears the holder, and destroy() also calls SpeexDecoderPlay.destroySpeex().
 */
package com.rallefen.speex.speexlibrary;

public class SpeexAudioPlay {

    /**
     * Eager singleton; the constructor is private, so getInstance() is the only way to reach it.
     */
    private static final SpeexAudioPlay instance = new SpeexAudioPlay();

    private static final Object mutex = new Object();

    private SpeexAudioPlay(){}

    /**
     * Holds the one active player and the file it was started for, shared by every caller of the
     * singleton.
     */
    private static final PlayInfo play = new PlayInfo();

    static class PlayInfo{

        private SpeexDecoderPlay play;

        private String filaName;

        public SpeexDecoderPlay getPlay() {
            return play;
        }

        public void setPlay(SpeexDecoderPlay play) {
            this.play = play;
        }

        public String getFilaName() {
            return filaName;
        }

        public void setFilaName(String filaName) {
            this.filaName = filaName;
        }
    }

    public static SpeexAudioPlay getInstance(){
        return instance;
    }

    /**
     * A null fileName is ignored and no thread starts; otherwise this returns at once and playback
     * runs on the new thread.
     */
    public void play(final String fileName, final SpeexDecoderPlay.SpeexDecoderPlayEvnet event){
        if(fileName != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeexDecoderPlay current;
                    synchronized (mutex){
                        if(play.getPlay() == null){
                            SpeexDecoderPlay speexDecoderPlay = new SpeexDecoderPlay();
                            play.setPlay(speexDecoderPlay);
                            play.setFilaName(fileName);
                        }else{
                            // The old player is stopped before it is replaced; the 20 ms pause
                            // happens while holding the lock, so other callers wait too.
                            play.getPlay().stop();
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                            }
                            SpeexDecoderPlay speexDecoderPlay = new SpeexDecoderPlay();
                            play.setPlay(speexDecoderPlay);
                            play.setFilaName(fileName);
                        }
                        // Captured inside the lock, so the decodePlay below uses this thread's
                        // player even if another play() replaces the holder meanwhile.
                        current = play.getPlay();
                    }
                    // Runs outside the lock, so a later play() or stop() can stop this player
                    // while it decodes.
                    current.decodePlay(fileName, event);
                }
            }).start();
        }
    }
    public void stop(){
        synchronized (mutex) {
            if(play.getPlay() != null){
                play.getPlay().stop();
                play.setFilaName(null);
                play.setPlay(null);
            }
        }
    }

    /**
     * 是否正在播放某个文件
     */
    public boolean isPlay(String fileName){
        synchronized (mutex) {
            if(play.getFilaName() == null){
                return false;
            }
            // True only when the names match and the held player exists and has not stopped; a
            // null argument never matches.
            if(play.getFilaName().equals(fileName)){
                if(play.getPlay() != null && !play.getPlay().isStop()){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
    }


    /**
     * Stops and clears the current file and player, then releases the static Speex decoder state.
     */
    public void destroy(){
        synchronized (mutex) {
            if(play.getPlay() != null){
                play.getPlay().stop();
                play.setFilaName(null);
                play.setPlay(null);
            }
            SpeexDecoderPlay.destroySpeex();
        }
    }

}
