/*
 * Web view that keeps a dragging gesture to itself by telling its parents not to intercept touches
 * while a finger moves. Every constructor casts the context to MainPage, so it can only be created
 * inside that activity.
 */
package SubControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.welrivel.www.MainPage;

public class MineWebView extends WebView {
	
	private MainPage mainPage;

	public MineWebView(Context context) {
		super(context);
		mainPage = (MainPage)context;
	}
	public MineWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mainPage = (MainPage)context;
	}
	public MineWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mainPage = (MainPage)context;
	}

	/**
	 * Moves are reported as handled even if the web view itself declined them; UP and CANCEL hand
	 * interception back to the parents for the next gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 移动时阻止父控件拦截触摸事件，抬起或取消时恢复
		boolean ret = super.onTouchEvent(ev);  
        switch (ev.getAction()) {  
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	requestDisallowInterceptTouchEvent(false);  
            break;  
        case MotionEvent.ACTION_MOVE:  
        	requestDisallowInterceptTouchEvent(true);  
            ret = true;  
            break;  
        default:
            break;
        }  
        return ret;  
	}
	

}
