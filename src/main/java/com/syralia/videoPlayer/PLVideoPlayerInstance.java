/*
 * Wraps one PLVideoTextureView that the whole app shares through a lazily created singleton, and
 * moves it between RNPLVideoPlayer parents. start() binds a parent, applies its mute flag and
 * source, measures the container ratio and starts playback together with a one-second progress
 * timer. Player callbacks (prepared, info, completion, size change, error, buffering, seek) become
 * WritableMaps sent to whichever parent is current, under event names such as statusChange and
 * progressChange. The parent, the ratios, the last video size and the timer are shared state, so
 * start must run before anything that reads parent, such as getVideoSizeChangeParameter.
 */
package com.syralia.videoPlayer;

import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PLVideoPlayerInstance  {
    /**
     * Holds the single instance; only the context given on the first getInstance call is used to
     * build the view, and later contexts are ignored.
     */
    private static PLVideoPlayerInstance mPLVideoPlayerInstance;

    /**
     * The one view reused by every parent; getParentView finds the current owner by casting this
     * view's Android parent.
     */
    public PLVideoTextureView mPlVideoPlayer;
    private ReactContext mContext;

    // Player status values
    public static int PLPLAYER_STATUS_PLAYING =7651;
    /**
     * These values go out as the status field of statusChange events sent by start, pause, resume,
     * stop and the info, completion and error listeners.
     */
    public static int PLPLAYER_STATUS_ERROR =7652;
    public static int PLPLAYER_STATUS_STOPPED =7653;
    public static int PLPLAYER_STATUS_PAUSED =7654;
    public static int PLPLAYER_STATUS_COMPLETED=7655;
    public static int PLPLAYER_STATUS_CACHING=7666;
    public static int PLPLAYER_STATUS_CHANGEVIDEO = 9999;
    public static int PLPLAYER_STATUS_PLAYCOMLETE = 10000;

    // Video control value
    private RNPLVideoPlayer parent;
    private RNPLVideoPlayer oldParent;
    private int targetTag;
    private boolean sizeChange = false;
    /**
     * videoW and videoH come from onVideoSizeChanged, containerWidth and containerHeight from
     * getVideoSizeChangeParameter, and changeWidth and changeHeight hold the last crop size the
     * fitting methods computed.
     */
    private int videoW = 0, videoH = 0, containerWidth, containerHeight, changeHeight, changeWidth, topX, topY;
    private Uri videoUrl, videoUrlIsPlaying;
    private String videoPath, videoPathIsPlaying;
    /**
     * Passed as the domain-list option each time initListener rebuilds the AVOptions.
     */
    private String[] domainList;
    private Map<String, String> videoHeader, videoHeaderIsPlaying;
    private RNPLVideoPlayer parentVideoSizeChange = null;
    /**
     * Both ratios are height divided by width; zero means not yet measured, which videoSizeCheck
     * treats as nothing to crop.
     */
    private float containerRatio = 0, videoRatio = 0, heightAfterScale, seekTime=0;
    /**
     * Listeners are attached here and again on every start, so a new source always starts with a
     * fresh AVOptions.
     */
    private PLVideoPlayerInstance(ReactContext context) {
        this.mPlVideoPlayer = new PLVideoTextureView(context);
        this.mContext = context;
        initListener();
    }
    public static PLVideoPlayerInstance getInstance(ReactContext context){
        if(mPLVideoPlayerInstance == null)
            mPLVideoPlayerInstance = new PLVideoPlayerInstance(context);
        return mPLVideoPlayerInstance;
    }
    public RNPLVideoPlayer getParentClass(){
        return parent;
    }
    /**
     * Returns null when the view is detached or its parent is not an RNPLVideoPlayer, because the
     * ClassCastException is caught.
     */
    public RNPLVideoPlayer getParentView(){
        if(mPlVideoPlayer == null)
            return null;
        try{
            if(mPlVideoPlayer.getParent() != null){
                return (RNPLVideoPlayer)mPlVideoPlayer.getParent();
            }else{
                return null;
            }
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Does nothing when the view has no parent, so it can be called repeatedly.
     */
    public void removeParentView(){
        if(mPlVideoPlayer.getParent() == null)
            return ;
        // Playback and its progress ticks stop before the parent is notified and the view is
        // detached.
        mPlVideoPlayer.stopPlayback();
        endTimer();
        RNPLVideoPlayer parentView = getParentView();
        if(parentView == null)
            return ;
        // The parent is told it lost the player before the view is removed from its hierarchy.
        parentView.playerUnmount();
        parentView.removeView(mPlVideoPlayer);
    }
    //주어진 부모 뷰의 설정으로 재생을 시작한다.
    public void start(RNPLVideoPlayer p){
        if(mPlVideoPlayer == null) return;
        // Reapplies the options and listeners before the new source is set, so the current
        // domainList takes effect.
        initListener();
        if(mPlVideoPlayer.isPlaying()){
            //만일 재생이 되고 있었다면 리소스를 해체해준다.
            mPlVideoPlayer.stopPlayback();
        }
        // The parent is replaced first because the volume, the source and every later callback
        // event all read it.
        parent = p;
        //음소거 모드일경우 볼륨 0으로 설정
        if(parent.getMute()){
            mPlVideoPlayer.setVolume(0,0);
        }else{
            mPlVideoPlayer.setVolume(1,1);
        }
        // The parent's SET_VIDEO_URI flag chooses between its URL fields and its file-path fields;
        // both carry a header map.
        if(parent.SET_VIDEO_URI){
            //video url path로 실행 해야할 경우
            set_Video_URI(parent.video_URL, parent.video_URL_Header);
        }else{
            //video File path로 실행 해야 할경우
            set_Video_Path(parent.video_PATH, parent.video_PATH_Header);
        }
        // Measures the container before playback; if the parent's width is 0, float division gives
        // an infinite or NaN containerRatio.
        getVideoSizeChangeParameter();

        //플레이어 실행
        mPlVideoPlayer.start();
        // The CACHING status is reported right away; PLAYING follows later from info code 3 in
        // mPLOnInfoListener.
        startTimer();
        WritableMap event = Arguments.createMap();
        event.putInt("status", PLPLAYER_STATUS_CACHING);
        if(parent != null){
            parent.sendRNMessage(SC, event);
        }
    }

    public void pause(){
        if(mPlVideoPlayer == null) return;
        // The timer stops before pausing, so no progress ticks are sent while paused.
        endTimer();
        WritableMap event = Arguments.createMap();
        event.putInt("status", PLPLAYER_STATUS_PAUSED);
        if(parent != null){
            parent.sendRNMessage(SC, event);
        }
        mPlVideoPlayer.pause();
    }

    public void resume(){
        if(mPlVideoPlayer == null) return;
        WritableMap event = Arguments.createMap();
        event.putInt("status", PLPLAYER_STATUS_PLAYING);
        if(parent != null){
            parent.sendRNMessage(SC, event);
        }
        // endTimer nulls both the timer and its task, so after a pause this builds new ones and
        // ticks resume at once.
        startTimer();
        mPlVideoPlayer.start();
    }

    public void stop(){
        if(mPlVideoPlayer == null) return;
        WritableMap event = Arguments.createMap();
        event.putInt("status", PLPLAYER_STATUS_STOPPED);
        if(parent != null){
            parent.sendRNMessage(SC, event);
        }
        mPlVideoPlayer.stopPlayback();
        endTimer();
    }
    public boolean isPlaying(){
        if(mPlVideoPlayer == null) return false;
        return mPlVideoPlayer.isPlaying();
    }
    public void seekTo(long msec){
        if(mPlVideoPlayer == null) return;
        mPlVideoPlayer.seekTo(msec);
    }
    public void onlyStart(){
        if(mPlVideoPlayer == null) return;
        mPlVideoPlayer.start();
    }

    /**
     * Converts milliseconds to seconds and clamps negative readings to 0; for example, position
     * 45300 and duration 120000 send currentTime 45.3 and duration 120. When finished is true,
     * currentTime is forced to the duration so the final tick reads as the end. This runs both on
     * the Timer thread and from the completion listener.
     */
    public void sendComplete(boolean finished){
        WritableMap event =  Arguments.createMap();
        double time = 0;
        double duration = mPlVideoPlayer.getDuration()<0 ? 0 : mPlVideoPlayer.getDuration();
        if(mPlVideoPlayer.getCurrentPosition()<0){
            time = 0;
        }else{
            time = mPlVideoPlayer.getCurrentPosition();
        }
        Log.d("VideoDebug","time"  + mPlVideoPlayer.getCurrentPosition());
        event.putDouble("duration",duration/1000);
        if(!finished){
            event.putDouble("currentTime",time/1000);
        }else{
            event.putDouble("currentTime",duration/1000);
        }
        if(parent != null)
            parent.sendRNMessage(PC, event);
    }
    private Timer timer;
    private TimerTask task;
    /**
     * Ticks every 1000 ms starting immediately. Scheduling a task that is already scheduled throws
     * IllegalStateException, which the empty catch swallows, so a second call while running keeps
     * the existing ticks.
     */
    public void startTimer() {
        try{
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new myTimeTask();
            }
            timer.schedule(task, 0,1000);
        }catch (Exception e){
        }
    }
    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
     * startTimer creates new ones.
     */
    public void endTimer() {
        try{
            if (timer!= null) {
                timer.cancel();  //종료
                timer = null;
            }
            if (task != null) {
                task.cancel();   //종료
                task = null;
            }
        }catch (Exception e){

        }

    }
    /**
     * Each run sends one non-final progress event from the Timer's background thread.
     */
    class myTimeTask extends TimerTask {

        @Override
        public void run() {
            sendComplete(false);
        }

    }

    public void setDisplayAspectRatio(int aspectRatio) {
        mPlVideoPlayer.setDisplayAspectRatio(aspectRatio);
    }

    /**
     * Sets decoder and seek options, then attaches the seven listener fields declared below; these
     * fields are initialized before the constructor body runs, so the constructor's call sees
     * them.
     */
    private void initListener(){
        AVOptions options = new AVOptions();
        options.setInteger("video-data-callback", 0);// 비디오 데이터 콜백 사용 안 함
        options.setStringArray("domain-list", domainList);// 접속 도메인 리스트
        options.setInteger("mediacodec", 0);// 소프트웨어 디코딩
        // Accurate seek is on, so seekTo lands on the requested time and not on the nearest
        // keyframe.
        options.setInteger("accurate-seek", 1);
        mPlVideoPlayer.setAVOptions(options);
        //videoloading 시 실행
        mPlVideoPlayer.setOnPreparedListener(mPLOnPreparedListener);
        //버퍼링관련 및 미디어첫프레임 실행
        mPlVideoPlayer.setOnInfoListener(mPLOnInfoListener);
        //미디어재생완료 리스너
        mPlVideoPlayer.setOnCompletionListener(mPLOnCompletionListener);
        //비디오사이즈 변경시 실행되는 리스너
        mPlVideoPlayer.setOnVideoSizeChangedListener(mPLOnVideoSizeChangedListener);
        //미디어접근 에러 리스너
        mPlVideoPlayer.setOnErrorListener(mPLOnErrorListener);
        mPlVideoPlayer.setOnBufferingUpdateListener(mPlOnBufferingUpdateListener);
        mPlVideoPlayer.setOnSeekCompleteListener(mPlOnSeekCompleteListener);
    }

    //플레이어 이벤트 리스너들
    private String SC = "statusChange";
    private String FC = "firstFrameShown";
    private String PC = "progressChange";
    private String VSC = "videoSizeChange";
    private String STC = "seekToCompleted";
    private String LDC = "loadDurationChange";

    /**
     * Overwrites the shared containerRatio and videoRatio from the parent's current size and the
     * given video size, then sets display aspect ratio 1 in each of its three branches.
     */
    private void videoFullScreen(int videoW, int videoH){
        int width = parent.getWidth();
        containerRatio = (float)parent.getHeight()/(float)width;
        videoRatio = (float)videoH/(float)videoW;
        if((Math.abs(containerRatio-videoRatio) < 0.1)){
            //들어온 컨테이너와 동영상의 비율이 비슷할 경우 pre 설정된 화면계산미드를 따라간다.
            mPlVideoPlayer.setDisplayAspectRatio(1);
        }else if(containerRatio > videoRatio){
            mPlVideoPlayer.setDisplayAspectRatio(1);
        }else{
            mPlVideoPlayer.setDisplayAspectRatio(1);
        }
    }
    //정확한 window 영상싸이즈 맞춤 함수
    private boolean videoSizeCheck(){
        if(videoRatio == 0 || containerRatio == 0){
            return true;
        }
        if(Math.abs(containerRatio-videoRatio) < 0.05){
            //들어온 컨테이너와 동영상의 비율이 비슷할 경우 영상 영역을 자르지 않는다.
            mPlVideoPlayer.setDisplayAspectRatio(2);
            return true;
        }else if(containerRatio > videoRatio){
            //컨테이너 비율이 더 클 경우 영상의 좌우를 잘라 맞춘다.
            changeWidth = (int) (videoH/containerRatio);
            int remainWidth = (videoW - changeWidth)/2;
            mPlVideoPlayer.setVideoArea(remainWidth, 0, videoW-remainWidth, videoH);
            mPlVideoPlayer.setDisplayAspectRatio(2);
            return false;
        }else{
            //비디오의 비율이 더 클 경우 영상의 상하를 잘라 맞춘다.
            changeHeight = (int) (containerRatio*videoW);
            int remainHeight = (videoH - changeHeight) / 2;
            mPlVideoPlayer.setVideoArea(0, remainHeight, videoW, videoH-remainHeight);
            mPlVideoPlayer.setDisplayAspectRatio(2);
            return false;
        }
    }

    /**
     * Uses the same crop arithmetic as videoSizeCheck, with a tighter 0.02 tolerance and no zero
     * check; the parameters shadow the videoW and videoH fields, and the ratios come from the
     * fields the caller has just updated.
     */
    private void videoSizeChange(int videoW, int videoH){
        //video size가 변경될시 실행되는 메소드
        if(Math.abs(containerRatio-videoRatio) < 0.02){
            //들어온 컨테이너와 동영상의 비율이 비슷할 경우 영상 영역을 자르지 않는다.
            mPlVideoPlayer.setDisplayAspectRatio(2);
        }else if(containerRatio > videoRatio){
            //컨테이너 비율이 더 클 경우 영상의 좌우를 잘라 맞춘다.
            changeWidth = (int) (videoH/containerRatio);
            int remainWidth = (videoW - changeWidth)/2;
            mPlVideoPlayer.setVideoArea(remainWidth, 0, videoW-remainWidth, videoH);
            mPlVideoPlayer.setDisplayAspectRatio(2);
        }else{
            //비디오의 비율이 더 클 경우 영상의 상하를 잘라 맞춘다.
            changeHeight = (int) (containerRatio*videoW);
            int remainHeight = (videoH - changeHeight) / 2;
            mPlVideoPlayer.setVideoArea(0, remainHeight, videoW, videoH-remainHeight);
            mPlVideoPlayer.setDisplayAspectRatio(2);
        }
    }

    //미디어 준비가 완료되면 firstFrameShown 이벤트를 보낸다.
    private PLOnPreparedListener mPLOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            WritableMap event =  Arguments.createMap();
            // preparedTime is the time taken to prepare, in ms; the duration goes out in seconds.
            event.putDouble("duration",mPlVideoPlayer.getDuration()/1000.0);
            if(parent != null)
                parent.sendRNMessage(FC, event);
        }
    };
    //비디오의 렌더링 상태를 받아 처리한다. 나머지 info 코드는 무시한다.
    private PLOnInfoListener mPLOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Only what values 200 and 3 are handled; both re-run the mute-mode crop, and 3 also
            // reports PLAYING.
            switch(what){
                case 200:
                    if(parent.getMute()) videoSizeCheck();
                    break;
                case 3:
                    if(parent.getMute()) videoSizeCheck();
                    WritableMap event = Arguments.createMap();
                    event.putInt("status", PLPLAYER_STATUS_PLAYING);
                    if(parent != null){
                        parent.sendRNMessage(SC, event);
                    }
                    break;
            }
        }
    };
    // 미디어 비디오 재생 완료 리스너
    private PLOnCompletionListener mPLOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // COMPLETED goes out before the final progress event, so listeners see the status
            // first.
            WritableMap event = Arguments.createMap();
            event.putInt("status", PLPLAYER_STATUS_COMPLETED);
            if(parent != null){
                parent.sendRNMessage(SC, event);
            }
            // Stops the timer before the final progress is sent, so a later tick cannot overwrite it.
            endTimer();
            sendComplete(true);
        }
    };
    //비디오 사이즈가 변경되었을때 화면 영역을 다시 맞춘다.
    private PLOnVideoSizeChangedListener mPLOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int w, int h) {
            // The size is stored before any branching, so getVideoW and getVideoH reflect it even
            // when parent is null.
            videoW = w; videoH = h; videoRatio = (float)h/w;
            if(parent != null){
                // Mute mode crops to fill the container. Otherwise, outside full screen, the crop
                // is cleared with an all-zero area, mode 1 is set and the parent resizes itself;
                // in full screen only the stored size changes.
                if(parent.getMute()){
                    videoSizeChange(w,h);
                }else{
                    if(!parent.getFullScreen()){
                        mPlVideoPlayer.setVideoArea(0,0,0,0);
                        mPlVideoPlayer.setDisplayAspectRatio(1);
                        //처음 비디오실행시 사실은 비디오 화면의 전체 사이즈를 알수 없다.
                        //비디오가 재생되면서 해당 미디어의 roOrientation 값이 설정되는데
                        //이값에 따라 비디오의 사이즈는 완전히 달라질수 있다.
                        parent.checkViewSize(w, h);
                    }
                }
            }
        }
    };
    private PLOnErrorListener mPLOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // Every error code is reported as the same ERROR status; the code itself is not sent.
            WritableMap event = Arguments.createMap();
            event.putInt("status", PLPLAYER_STATUS_ERROR);
            if(parent != null){
                parent.sendRNMessage(SC, event);
            }

            return false;
        }
    };
    private PLOnBufferingUpdateListener mPlOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            WritableMap event = Arguments.createMap();
            // With percent = 50 and a duration of 120000 ms this sends 60.
            event.putDouble("duration",  (percent*(mPlVideoPlayer.getDuration()))/100000.0);
            if(parent != null){
                parent.sendRNMessage(LDC, event);
            }
        }
    };
    //SeekComplete callback
    private PLOnSeekCompleteListener mPlOnSeekCompleteListener = new PLOnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            // isCompleted is always true here, because this event only fires after a seek
            // finishes.
            WritableMap event = Arguments.createMap();
            // Fractional seconds, as sendComplete sends them (125500 ms gives 125.5).
            event.putDouble("duration",  mPlVideoPlayer.getDuration() / 1000.0);
            event.putDouble("currentTime",  mPlVideoPlayer.getCurrentPosition() / 1000.0);
            event.putBoolean("isCompleted", true);
            if(parent != null){
                parent.sendRNMessage(STC, event);
            }
        }
    };

    /**
     * Stores the source and header, then hands them to the view; start calls this before
     * mPlVideoPlayer.start(), so playback begins on this source.
     */
    public void set_Video_URI(Uri uri, Map<String, String> header){
        if(mPlVideoPlayer == null) {
            Log.e("error:","mPlVideoPlayer is null error Instance:327");
            return;
        }
        videoUrl = uri;
        videoHeader = header;
        mPlVideoPlayer.setVideoURI(uri, header);
    }
    /**
     * Shares videoHeader with set_Video_URI, so the field holds whichever header was set last.
     */
    public void set_Video_Path(String path, Map<String, String> header) {
        if (mPlVideoPlayer == null) {
            Log.e("error:","mPlVideoPlayer is null error Instance:327");
            return;
        }
        videoPath = path;
        videoHeader = header;
        mPlVideoPlayer.setVideoPath(path, header);
    }
    public void setVideoVolume(float leftVolume, float rightVolume){
        if(mPlVideoPlayer == null) return;
        mPlVideoPlayer.setVolume(leftVolume,rightVolume);
    };
    /**
     * Changes volume only; the crop logic in the listeners still follows parent.getMute().
     */
    public void setMute(boolean isMute){
        if(mPlVideoPlayer == null) return;
        if(isMute){
            mPlVideoPlayer.setVolume(0,0);
        }else{
            mPlVideoPlayer.setVolume(1,1);
        }
    }
    //부모 뷰의 크기로 컨테이너 크기와 비율을 갱신한다.
    public void getVideoSizeChangeParameter(){
        containerWidth = parent.getWidth();
        containerHeight = parent.getHeight();
        containerRatio = (float)containerHeight/(float)containerWidth;
    }
    /**
     * Returns raw milliseconds, and 0 when there is no view; unlike sendComplete, it does not
     * clamp negative values.
     */
    public long getDuration(){
        if(mPlVideoPlayer == null) return 0;
        return mPlVideoPlayer.getDuration();
    }
    public long getCurrentPosition(){
        if(mPlVideoPlayer == null) return 0;
        return mPlVideoPlayer.getCurrentPosition();
    }
    /**
     * Returns the last size reported to onVideoSizeChanged, or 0 until the first report.
     */
    public int getVideoW() {
        return videoW;
    }
    public int getVideoH() {
        return videoH;
    }
}
