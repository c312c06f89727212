/*
 * Lets the user enable a stop timer and pick one of five values, stored through ConfigTasks under
 * "StopTimer" with 0 meaning off. The stored value sets the checkbox, the radio group's visibility
 * and the selected button when the screen opens. Unchecking clears the value at once, but a chosen
 * value is only saved on back press. A banner ad is also added to the layout.
 */
package tcc.android.frp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Settings extends Activity {
	private CheckBox cbTimer;
	private RadioGroup rgTimer;
	private RadioButton rb015, rb030, rb060, rb090, rb120;
	/**
	 * Last timer value read or selected; 0 stands for the timer being off.
	 */
	private int timeat=0;
	ConfigTasks ct=new ConfigTasks();
	
	final String AdID="ca-app-pub-0000000000000000/0000000000";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		InitUI();

	}
	
	@Override
	public void onBackPressed() {
		try{
			if(cbTimer.isChecked()){

				 // Saves the selected value when the box is checked, otherwise 0; any exception is
				 // swallowed, so the activity still closes below.
				 timeat=GetSelectedTime();
				ct.SetTime(this,"StopTimer", timeat);
				 
			}else{
				ct.SetTime(this,"StopTimer", 0);
				
			}
		}catch(Exception e){
			
		}
		super.finish();
		}
	
	private void InitUI() {
		cbTimer = (CheckBox) findViewById(R.id.ckbTimer);
		rgTimer = (RadioGroup) findViewById(R.id.rgTimer);
		rb015= (RadioButton) findViewById(R.id.rbSet015);
		rb030 = (RadioButton) findViewById(R.id.rbSet030);
		rb060 = (RadioButton) findViewById(R.id.rbSet060);
		rb090 = (RadioButton) findViewById(R.id.rbSet090);
		rb120 = (RadioButton) findViewById(R.id.rbSet120);
		iniCheckTimer();
		LinearLayout AdLayout=(LinearLayout) findViewById(R.id.linearLayoutAd);
		AdOn(AdID,AdLayout);
	}
	
	/**
	 * Maps the checked button id to its value, e.g. rbSet090 gives 90; with nothing checked the id
	 * is -1 and the result is 0.
	 */
	private int GetSelectedTime(){
		 int r= rgTimer.getCheckedRadioButtonId();
		 int ret=0;
		 
	    	if( r==R.id.rbSet015){
	    		ret=15;	
	    	}else if( r==R.id.rbSet030){
	    		ret=30;
	    	}else if( r==R.id.rbSet060){
	    		ret=60;
	    	}else if( r==R.id.rbSet090){
	    		ret=90;
	    	}else if( r==R.id.rbSet120){
	    		ret=120;
	    	}
	    	
	    	return ret;
	}

	private void iniCheckTimer() {
		cbTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (cbTimer.isChecked()) {
						rgTimer.setVisibility(View.VISIBLE);
						// Re-checking restores the stored value so the previous selection
						// reappears.
						timeat=ct.GetTime(Settings.this,"StopTimer");
						
					} else {
						// Unchecking persists 0 immediately rather than waiting for the back
						// press.
						timeat=0;
						ct.SetTime(Settings.this,"StopTimer", timeat);
						rgTimer.setVisibility(View.INVISIBLE);
					}
					SetRadioButton(timeat);
				} catch (Exception e) {
			
				}
			}
		});
		
		timeat=ct.GetTime(this,"StopTimer");		
		
		if (timeat>0) {cbTimer.setChecked(true);
			rgTimer.setVisibility(View.VISIBLE);
			
		} else {cbTimer.setChecked(false);
			rgTimer.setVisibility(View.INVISIBLE);
			rb015.setChecked(true);
			}
		SetRadioButton(timeat);
	}

	private void SetRadioButton(int inTime) {
		
		// 0 falls back to the 15 button; values outside these cases leave the selection as it is.
		switch(inTime){
		case 0:
			rb015.setChecked(true);break;
		case 15:
			rb015.setChecked(true);break;
		case 30:
			rb030.setChecked(true);break;
		case 60:
			rb060.setChecked(true);break;
		case 90:
			rb090.setChecked(true);break;
		case 120:
			rb120.setChecked(true);break;
		}
		
	}
	
	private void AdOn(String adID,LinearLayout main) {
		
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adID);
		adView.setClipChildren(true);
		main.addView(adView);
		
		AdRequest request=new AdRequest.Builder().build();
		adView.loadAd(request);
	}
	
}
