package fm.menue.apk.exchange;

/**
* {@link ApkExchangeView}中使用的APK宣传广告事件的回调接口。
*/
public interface ApkExchangeListener {
  /**
   * 当在页面得到自建广告消息时的回调方法
   * 
   * @param adView 获取自建广告任务的ApkExchangeView对象
   */
  public void onReceiveApkExchange(ApkExchangeView adView);
  
  /**
   * 当在页面获取自建广告任务失败会时的回调方法
   * 
   * @param adView 获取自建广告任务失败时的ApkExchangeView对象
   */
  public void onFailedToReceiveApkExchange(ApkExchangeView adView);

  /**
   * 当在自建广告面板中用户点击之后的回调方法
   * 
   * @param adView 用户点击自建广告任务时的对应ApkExchangeView对象
   */  
  public void onClickApkExchange(ApkExchangeView adView);
  
}
