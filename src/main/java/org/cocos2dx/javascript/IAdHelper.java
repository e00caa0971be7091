package org.cocos2dx.javascript;

/**
 * Contract for an ad network wrapper; each call takes the activity, and adType and adId pick the
 * ad it refers to.
 */
public interface  IAdHelper {

    public void loadAd(AppActivity context,int adType, String adId, String scenarioId,int count);
    public boolean showAd(AppActivity context, int adType, String adId, String scenarioId);
    public void closeAd(AppActivity context, int adType, String adId, boolean bCloseAll);
    //清除广告map，供外部调用
    public void clearAdMap();
    /**
     *
     * @param context          activity
     * @param adType           ad type
     * @param adId             ad id
     * @return                 current ad status
     */
    public boolean checkAd(AppActivity context,int adType, String adId);

    //获取当前展示可以展示的广告
    public String getAdClassName(AppActivity context,int adType,String adId);

    public int getAdAllCount(AppActivity context,String adId);
}
