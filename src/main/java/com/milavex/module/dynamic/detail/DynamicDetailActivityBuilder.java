package com.milavex.module.dynamic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bennyhuo.tieguanyin.annotations.Generated;
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder;
import com.bennyhuo.tieguanyin.runtime.utils.BundleUtils;
import com.milavex.bean.dynamic.DynamicList;
import com.milavex.bean.dynamic.QuestionData;

@Generated
public final class DynamicDetailActivityBuilder {

  private DynamicList dynamicInfo;

  private QuestionData questionInfo;

  public static final String OPTIONAL_dynamic_info = "dynamicInfo";

  public static final String OPTIONAL_question_info = "questionInfo";

  private DynamicDetailActivityBuilder() {
  }

  public DynamicDetailActivityBuilder dynamicInfo(DynamicList value) {
    this.dynamicInfo = value;
    return this;
  }

  public DynamicDetailActivityBuilder questionInfo(QuestionData value) {
    this.questionInfo = value;
    return this;
  }

  public static DynamicDetailActivityBuilder builder() {
    final DynamicDetailActivityBuilder builder = new DynamicDetailActivityBuilder();
    return builder;
  }

  private void fillIntent(Intent intent) {
    if(dynamicInfo != null) {
      intent.putExtra("dynamicInfo", dynamicInfo);
    }
    if(questionInfo != null) {
      intent.putExtra("questionInfo", questionInfo);
    }
  }

  public static void inject(Activity activity, Bundle bundle) {
    if (activity instanceof DynamicDetailActivity) {
      final DynamicDetailActivity _target = (DynamicDetailActivity) activity;
      if(bundle != null) {
        _target.setDynamicInfo(BundleUtils.get(bundle, "dynamicInfo", null));
        _target.setQuestionInfo(BundleUtils.get(bundle, "questionInfo", null));
      }
    }
  }

  public static void saveState(Activity activity, Bundle bundle) {
    if (activity instanceof DynamicDetailActivity) {
      final DynamicDetailActivity _target = (DynamicDetailActivity) activity;
      final Intent _Intent = new Intent();
      _Intent.putExtra("dynamicInfo", _target.getDynamicInfo());
      _Intent.putExtra("questionInfo", _target.getQuestionInfo());
      bundle.putAll(_Intent.getExtras());
    }
  }

  public static void processNewIntent(final DynamicDetailActivity target, Intent intent) {
    processNewIntent(target, intent, true);
  }

  public static void processNewIntent(final DynamicDetailActivity target, Intent intent, final boolean updateIntent) {
    if(updateIntent) {
      target.setIntent(intent);
    }
    if(intent != null) {
      inject(target, intent.getExtras());
    }
  }

  public void start(Context context) {
    ActivityBuilder.INSTANCE.init(context);
    Intent intent = new Intent(context, DynamicDetailActivity.class);
    fillIntent(intent);
    ActivityBuilder.INSTANCE.startActivity(context, intent, null, -1, -1);
  }

  public void start(View view) {
    final Activity activity = ActivityBuilder.INSTANCE.findProperActivity(view);
    if (activity != null) {
      start(activity);
    }
  }

  public static void smartFinish(final DynamicDetailActivity target) {
    ActivityCompat.finishAfterTransition(target);
  }
}
