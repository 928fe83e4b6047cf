/*
 * Shows the about screen. It records an analytics page view, fills the version and build
 * placeholders in the layout text from Constants, and turns the feedback label into a white,
 * centered link that can be tapped.
 */
package com.zalvomex.ucqstash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvomex.ucqstash.conf.Constants;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class About extends Activity {
	
	GoogleAnalyticsTracker tracker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);


		//GA Tracking
		tracker = GoogleAnalyticsTracker.getInstance();
		// Logs the view under /aboutMobile only when onCreate runs; onRestart and onResume add
		// nothing beyond the superclass.
		tracker.trackPageView("/aboutMobile");

		//Parsing text
		TextView aboutText = (TextView)findViewById(R.id.aboutText);
		
		// Replaces every {version} and {build} placeholder in the text from the layout; if the
		// text has none, it is set back unchanged.
		aboutText.setText(aboutText.getText().toString().replace("{version}", Constants.VERSION).replace("{build}", Constants.BUILD_NUMBER));
		
		//Creating link before
		TextView clickHereForFeedback = (TextView)findViewById(R.id.clickHereForFeedback);
		clickHereForFeedback.setText(Html.fromHtml("<a href=\"http://forums.mediavendor.example/vendor/topics/new?product=vendor_stash\">Click here for support and to give us a feedback</a>"));
		// Without LinkMovementMethod the HTML anchor would still render, but tapping it would not
		// open the link.
		clickHereForFeedback.setMovementMethod(LinkMovementMethod.getInstance());
		clickHereForFeedback.setLinkTextColor(Color.WHITE);
		clickHereForFeedback.setGravity(Gravity.CENTER_HORIZONTAL);
	
		
    }
    
    @Override
    public void onRestart(){
    	super.onRestart();
    	
    }
    
	@Override
	public void onResume(){
		super.onResume();

	}
    
   
}
