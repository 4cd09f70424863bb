/*
 * Boolean callback that finishes the guide activity only when the result is true and otherwise
 * leaves it open.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.guide.support.BooleanCallback;

/**
 * 接口函数回调
 */
class FinishCallback implements BooleanCallback {

  final Guide_Activity activity;

  FinishCallback(Guide_Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Boolean isShow) {

    if (isShow) {
      activity.finish();
    }
  }
}
