/*
 * Main screen with a toolbar, a side menu and one fragment area. onCreate wires the menu items to
 * onClick, sizes the menu, picks the first fragment from the launching intent, schedules the
 * learning alarms and starts ads. Most menu clicks toggle the menu through helper, then act 300 ms
 * later on a Timer thread. They either start an activity or external action directly, or store a
 * fragment type in typeChangeFragment and message handerChangeFragment, which swaps the fragment
 * on the main thread. Remove-ads acts at once, opening a purchase dialog or showing a toast.
 */
package com.jalnotia.arabicbeginner;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.FavoriteFragment;
import com.jalnotia.arabicbeginner.fragment.SettingFragment;
import com.jalnotia.arabicbeginner.fragment.TopicFragment;

import eaglecs.lib.awabeapp.JalnotiaAppActivity;
import eaglecs.lib.base.BaseActionBarActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.materialdesign.menu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseActionBarActivity implements OnClickListener{
	Toolbar toolbar;
	TextView tvAppNameMenu;
	// menu
	LinearLayout  menu_fav ,menu_rating,menu_email,menuSetting,menuRemoveAds, menu_app_jalnotia;
	GeneralEntry Entry = new GeneralEntry();
	ListView list;
	ArrayList<GeneralEntry> lstcategory;
	protected BaseActivityHelper helper;
	private MaterialMenuIconToolbar materialMenu;
	
	/**
	 * Fragment type requested by the menu. It starts at 1, which the handler treats as no change.
	 * Timer threads write it and the handler reads it when its message runs.
	 */
	int typeChangeFragment = 1;
	
	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}

	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        
        tvAppNameMenu = (TextView) findViewById(R.id.tv_appname);
        menu_app_jalnotia = (LinearLayout) findViewById(R.id.menu_app_jalnotia);
        menu_fav = (LinearLayout) findViewById(R.id.menu_fav);
        menu_rating = (LinearLayout) findViewById(R.id.menu_rating); 
        menu_email = (LinearLayout) findViewById(R.id.menu_mail); 
        menuRemoveAds = (LinearLayout) findViewById(R.id.menu_remove_ads);
        menuSetting = (LinearLayout) findViewById(R.id.menu_setting);
         
        menu_app_jalnotia.setOnClickListener(this);
        menu_fav.setOnClickListener(this);
        menu_rating.setOnClickListener(this);
        menu_email.setOnClickListener(this);
        menuRemoveAds.setOnClickListener(this);
        menuSetting.setOnClickListener(this); 
        findViewById(R.id.ln_menu_header).setOnClickListener(this);
        findViewById(R.id.menu_test).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);
        
        // setUpHeader runs before helper exists, which works only because its navigation listener
        // dereferences helper on a later click, after setUpMenu has assigned it.
        setUpHeader();
        setUpMenu();
        initFragment();
        
        Util.setAlarmLearnDaily(this , Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(this );
        
        initAds(true, true, false);
        initImageLoader(this);
    }
    
    private void initFragment(){
        // A missing extra yields -1 and the topic list; any other value opens FavoriteFragment at
        // that phrase position.
        int posPhrase = getIntent().getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1);
        if(posPhrase == -1){
            changeFragment(new TopicFragment());
        }else{
            changeFragment(FavoriteFragment.newInstance(posPhrase));
        }
    }
    
	private void setUpHeader() { 
		setSupportActionBar(toolbar); 
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button toggles the menu by passing helper its own
                // current state.
                helper.changeStatus(helper.getState());
            }
        });
	}
		 
	private void setUpMenu(){ 
		materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        materialMenu.setNeverDrawTouch(false);
        helper = new BaseActivityHelper();
        helper.init(getWindow().getDecorView(), materialMenu);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        View view = findViewById(R.id.menu);  
        // The cast requires the menu's parent to be a RelativeLayout; any other parent throws
        // ClassCastException here.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        // Landscape and tablets use 70 percent of the screen width, and phones in portrait use 80
        // percent. On a 1080 px wide phone that is 864 px, and on a 1080 px tablet 756 px.
        if(UtilFunction.isLandScape(this)){
            params.width = (int) (metrics.widthPixels * 0.7);
        }else{
            if(UtilFunction.isTablet(this)){
                params.width = (int) (metrics.widthPixels * 0.7);
            }else{
                params.width = (int) (metrics.widthPixels * 0.8);
            }
        }
		String languageNameLearning = Util.getLanguageLearning(this);
		// The app_name_menu string takes the learned language's name as its format argument.
		String appname = String.format(getString(R.string.app_name_menu), languageNameLearning);
        tvAppNameMenu.setText(appname);
        view.setLayoutParams(params);
	}
	
	/**
	 * replace removes whatever fragment is in main_fragment. The transaction is not added to the
	 * back stack, so back does not return to the previous fragment.
	 */
	private void changeFragment(android.app.Fragment f) {  
		getFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, f, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId(); 
		switch (id) { 
		case R.id.menu_app_jalnotia: 
		{
			helper.changeStatus(helper.getState());
			// The action runs 300 ms later on the Timer's own thread, not the UI thread; each menu
			// item creates a new Timer, which its task cancels once it has run.
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() { 
		        	Intent intent = new Intent(HomeActivity.this ,JalnotiaAppActivity.class);
		        	startActivity(intent);
		        	t.cancel();
		        }   
		    }, 300);
		}
			break;
		case R.id.menu_fav:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() {
		        	// The type is stored before the message is sent, because the handler reads the
		        	// field only when the message runs.
		        	setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV);
		    		handerChangeFragment.sendEmptyMessage(0); 
		        	t.cancel();
		        }   
		    }, 300);
			
		}
		    break;
		case R.id.menu_rating:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() {
		        	UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName()); 
		        	t.cancel();
		        }   
		    }, 300);
		}
			break; 
		case R.id.menu_mail:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() {
		        	UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name), getString(R.string.email_deverloper));
		        	t.cancel();
		        }   
		    }, 300);
		}
			break;
			
		case R.id.menu_remove_ads:
		{
			// Unlike the other items, this one neither closes the menu nor waits on a Timer.
			if (!isPurchased()) {
				showDialogUpgradeApp();
			} else {
				showToast(getResources().getString(R.string.string_app_purchased));
			}
		}
			break;
		case R.id.menu_setting:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() { 
		        	setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
		    		handerChangeFragment.sendEmptyMessage(0); 
		        	t.cancel();
		        }   
		    }, 300); 
		}
		    break;
		case R.id.menu_share:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() {
		        	UtilFunction.share(HomeActivity.this, getString(R.string.app_name), getString(R.string.app_des));
		        	t.cancel();
		        }   
		    }, 300);
		}
		    break;
		    
		case R.id.menu_test:
		{
			helper.changeStatus(helper.getState());
			final Timer t = new Timer();
		    t.schedule(new TimerTask() { 
		        public void run() {
		        	setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_TEST);
		    		handerChangeFragment.sendEmptyMessage(0); 
		        	t.cancel();
		        }   
		    }, 300);
		}
		    break;

		default: 
			break; 
		}  
	}
	
	/**
	 * The handler is built as a field during construction on the main thread, so messages sent
	 * from Timer threads are handled there, where fragment transactions are made.
	 */
	Handler handerChangeFragment = new Handler(new Callback() { 
		@Override
		public boolean handleMessage(Message msg) {
			int type = getTypeChangeFragment();
			switch (type) {
			// Type 1 keeps the current fragment.
			case 1: // learning
				break;
			case Def.TYPE_CHANGE_FRAGMENT_FAV:
			{
				changeFragment(new FavoriteFragment());
			}
				break;
			case Def.TYPE_CHANGE_FRAGMENT_SETTING:
			{
				changeFragment(new SettingFragment()); 
			}
				break;
			// The test item shows TopicFragment, the same fragment initFragment opens by default.
			case Def.TYPE_CHANGE_FRAGMENT_TEST:
			{ 
				changeFragment(new TopicFragment());
			}
				break;

			default:
				break;
			}
			return false;
		}
	});
 
    private void showDialogUpgradeApp() {
    	final Dialog dialog = new Dialog(this);
    	
    	// The title feature must be requested before setContentView, which is why it comes first.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_app);
        dialog.findViewById(R.id.btnCloseBuyApp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        dialog.findViewById(R.id.btn_buy_app).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase flow starts before the dialog is dismissed; the dialog closes
				// either way.
				purchaseApp();
				dialog.dismiss();
				
			}
		});

        dialog.show();
    }
}
