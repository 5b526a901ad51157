/*
 * A post-upload screen whose back and close controls both finish it, and whose two images share a
 * web page through ShareSDK to QQ or WeChat. Each share method initialises the SDK, fills that
 * platform's ShareParams, attaches a PlatformActionListener and calls share. Success and error
 * each show a toast and finish the screen. Cancel only shows a toast and leaves the screen open
 * for another try.
 */
package com.valrodor.crowd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valrodor.crowd.R;
import com.valrodor.crowd.utils.Utils;

import java.util.HashMap;

public class UploadSuccessActivity extends Activity implements View.OnClickListener{
	private final String TAG = "UploadSuccessActivity";

	private ImageButton bt_loding_back;
	private ImageView image_exit_dialog;
	// qq分享图片
	private ImageView qq_share;
	// 微信分享图片
	private ImageView weixin_share;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_success);
		init();
	}

	private void init() {
		context = UploadSuccessActivity.this;
		bt_loding_back = (ImageButton) findViewById(R.id.bt_loding_back);
		image_exit_dialog = (ImageView) findViewById(R.id.image_exit_dialog);
		qq_share = (ImageView) findViewById(R.id.qq_share);
		weixin_share = (ImageView) findViewById(R.id.weixin_share);
		bt_loding_back.setOnClickListener(this);
		image_exit_dialog.setOnClickListener(this);
		qq_share.setOnClickListener(this);
		weixin_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_exit_dialog:
			finish();
			break;
		case R.id.bt_loding_back:
			finish();
			break;
		case R.id.qq_share:
			qqshare();
			break;
		case R.id.weixin_share:
			weixinshare();
			break;
		
		default:
			break;
		}
		
	}

	private void qqshare(){
		// initSDK runs on every share tap before the platform is fetched, so neither share path
		// depends on an earlier call.
		ShareSDK.initSDK(this);
		// QQ's ShareParams take a title link, text, image and site fields, while WeChat's below
		// use a share type and a url instead.
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle("测试分享的标题");
		sp.setTitleUrl("http://sharesdk.cn");  // 标题的超链接
		sp.setText("测试分享的文本");
		sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");

		// The listener is set before share is called so that the result callbacks reach this
		// screen.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Utils.showMessage(context, "分享失败，错误请看log");
				// The toast points to the log; the action code and the throwable are written here
				// at debug level.
				Log.d(TAG,"分享错误内容"+ action,throwable );
				finish();
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Utils.showMessage(context, "分享成功");
				finish();
			}
			@Override
			public void onCancel(Platform platform, int action) {
				Utils.showMessage(context, "您已取消分享");
			}
			
		});
		qq.share(sp);
	}
	private void weixinshare(){
		ShareSDK.initSDK(this);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		// SHARE_WEBPAGE shares the url below as a web page, using the title, text and image set
		// here.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText("测试分享文字 http://www.baidu.com");
		sp.setTitle("分享");
		sp.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg ");
		sp.setUrl("http://www.baidu.com");
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Utils.showMessage(context, "分享失败，错误请看log");
				Log.d(TAG,"分享错误内容"+ action,throwable );
				finish();
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Utils.showMessage(context, "分享成功");
				finish();
			}
			@Override
			public void onCancel(Platform platform, int action) {
				Utils.showMessage(context, "您已取消分享");
			}
		});
		weixin.share(sp);
	}
}
