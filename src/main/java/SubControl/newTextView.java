/*
 * TextView that places itself in a RelativeLayout by margins. init must run first, because it
 * installs the RelativeLayout.LayoutParams that setWidth and setLefMargin read back and cast; it
 * also sets color, gravity, text and a pixel size.
 */
package SubControl;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class newTextView extends TextView{

	private TextView mView=this;
	public newTextView( Context context) {
		super(context);
	}
	
	public void init(int width, int height,int x,int y, int Color,
							int Gravity,String setText,int front,float Scale){
		
		RelativeLayout.LayoutParams Tmp=new RelativeLayout.LayoutParams(width, height);
		Tmp.topMargin=y; 
		Tmp.leftMargin=x;
		mView.setLayoutParams(Tmp);
		mView.setTextColor(Color);
		mView.setGravity(Gravity);
		mView.setText(setText);
		// Size is in pixels, with front scaled: 20 with Scale 1.5 gives 30px.
		mView.setTextSize(TypedValue.COMPLEX_UNIT_PX, front*Scale);
	}	
	
	public void setThisText(String showString){
		mView.setText(showString);
	}
	
	/**
	 * Changes the width in the layout params instead of TextView's own width constraint.
	 */
	@Override 
	public void setWidth(int wWidth){	
		RelativeLayout.LayoutParams Tmp=(RelativeLayout.LayoutParams) mView.getLayoutParams();
		Tmp.width=wWidth;
		mView.setLayoutParams(Tmp);
	}

	public void setLefMargin(int x,int Gravity){
		RelativeLayout.LayoutParams Tmp=(RelativeLayout.LayoutParams) mView.getLayoutParams();
		Tmp.leftMargin=x;
		mView.setLayoutParams(Tmp);
		// -1 keeps the current gravity.
		if(Gravity!=-1){
			mView.setGravity(Gravity);
		}
	}
	
	public void setBackgroundtoTextView(int xml){
		mView.setBackgroundResource(xml);
	}
	
}
