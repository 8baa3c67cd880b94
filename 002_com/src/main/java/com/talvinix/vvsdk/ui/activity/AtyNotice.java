package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.session.NoticeManager;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.adapter.NoticeAdapter;
import com.talvinix.vvsdk.util.ActivityUtil;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.List;

/**
 * 登录后的公告: 公告标题列表和选中公告的内容; 关闭后 NoticeManager 继续登录后的流程
 */
public class AtyNotice extends AtyBaseWithNoFlow
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  private List<NoticeList.Notice> notices;
  private NoticeAdapter adapter;
  private WebView contentView;

  public static void start(Activity activity) {
    ActivityUtil.startActivity(activity, AtyNotice.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId(this, "ml_activity_notice"));
    notices = NoticeManager.getNotices();
    adapter = new NoticeAdapter(this, notices);
    ListView titleList = findViewById(ResourceUtil.getIdResource("lv_noticeTitle"));
    titleList.setAdapter(adapter);
    titleList.setOnItemClickListener(this);
    contentView = findViewById(ResourceUtil.getIdResource("wv_noticeContent"));
    findViewById(ResourceUtil.getIdResource("iv_exit")).setOnClickListener(this);
    showNotice(0);
  }

  // 显示公告内容, 并记录为已弹出
  private void showNotice(int position) {
    NoticeList.Notice notice = notices.get(position);
    adapter.setSelectedPosition(position);
    contentView.loadDataWithBaseURL(null, notice.getInfo(), "text/html", "utf-8", null);
    AccountStore.getInstance().setNoticeAlreadyPopup(notice.getNoticeId());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    showNotice(position);
  }

  @Override
  public void onClick(View v) {
    finish();
  }
}
