/*
 * Entry screen. When a token is stored it goes straight to the inbox; otherwise it shows a welcome
 * page with Terms of Use and Privacy Policy links and a Continue button that opens the login
 * screen. The analytics tracker is started first, on both paths.
 */
package com.zalvomex.ucqstash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvomex.ucqstash.dao.TokenDAO;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
* The Welcome screen
*/

public class Welcome extends Activity implements View.OnClickListener {
	
	GoogleAnalyticsTracker tracker;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = GoogleAnalyticsTracker.getInstance();
		// Started before the token check, so both paths run with the tracker active.
		tracker.start("UA-000000-0", 180, this);
        
        // A stored token skips this screen and opens the inbox. No layout is set in that case, and
        // this screen is finished so that nothing leads back to it.
        if(!TokenDAO.getToken(this).equals("NOT_FOUND"))  {
         Intent it = new Intent(this, Inbox.class); 
         startActivity(it);
         finish();
        }else {
	        // The no-title feature has to be requested before setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.welcome);
	       
	        tracker.trackPageView("/welcomeMobile");
	       
	        Button continueButton = (Button)findViewById(R.id.continueButton);	        
	        continueButton.setOnClickListener(this);
	        
	        TextView termsOfUse = (TextView) this.findViewById(R.id.termsOfUse);
	        TextView privacyPolicy = (TextView) this.findViewById(R.id.privacyPolicy);
	       
	        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that
	        // span open its link when tapped.
	        termsOfUse.setText(Html.fromHtml("<a href=\"http://service.videoqueue.example/static/termsOfUse.do\">Terms of Use</a>"));
			termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
			termsOfUse.setLinkTextColor(Color.rgb(103, 181, 226));
			privacyPolicy.setText(Html.fromHtml("<a href=\"http://service.videoqueue.example/static/privacyPolicy.do\">Privacy Policy</a>"));
			privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
			privacyPolicy.setLinkTextColor(Color.rgb(103, 181, 226));
        }
       
    }
    
    public void onRestart() {
    	super.onRestart();
	}
	
	public void onResume() {
    	super.onResume();
	}
    
    public void onClick(View v) {
		switch(v.getId()) {
		case R.id.continueButton:
			 // Login opens on top without finishing this screen, so Back returns here.
			 Intent it = new Intent(this, Login.class); 
			 startActivity(it);
			break;
		}
	}
}
