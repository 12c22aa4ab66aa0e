/*
 * Shows a grid of social and web sites, each cell with an icon and a name, and opens
 * SeniorWebViewActicity with the tapped site's URL in the "name" extra. onCreateView inflates the
 * layout and calls setupGrid. setupGrid runs loadItems to rebuild list as one map per cell, then
 * binds it through a SimpleAdapter that maps the keys "image" and "text" onto the views iv and tv.
 * Cell position is the only link between a tap and its URL.
 */
package com.peldevo.clear.pro.best.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.peldevo.clear.pro.best.R;
import com.peldevo.clear.pro.best.SeniorWebViewActicity;
import com.peldevo.clear.pro.best.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialSitesFragment extends BaseFragment {

    GridView gridView;
    RelativeLayout freeView;
    /**
     * Each row is a map with an Integer drawable id under "image" and a String label under "text".
     * loadItems replaces the whole list, so recreating the view does not duplicate cells.
     */
    private List<Map<String, Object>> list=new ArrayList<>();

    private RelativeLayout adLayout;

    /**
     * siteNames holds the labels and siteUrls the URLs. Together with the images array in loadItems
     * they are parallel arrays: index i is the same site in all three. Each holds 48 entries. A new
     * site must go in at the same position in all three.
     */
    String[] siteNames={"Facebook", "Twitter", "Instagram", "Snapchat", "Dailymotion",
            "VK", "Pinterest","Outlook","Gmail","Quora","Yahoo Messenger","Aol","Yandex mail","Vine","Badoo"
            ,"Flickr","9gag","Google+","Zoosk","Vimeo","Linkedin","Flipboard","Topface","My space","Mocospace",
            "Tumblr","Reddit","Mail.ru","Plenty of fish","Buzzfeed","Weheartit","Yelp","Soundcloud",
            "Fandango","Cyworld","Digg","Classmates","Matchandtalk","Meetme","Last.fm","Twoo","Box","Ok","Wayn",
            "Slack","Netflix","Medium","Meetup"};

    /**
     * Only these URLs leave the fragment. siteNames serves only as cell labels, and the icons only
     * as cell images.
     */
    String[] siteUrls={"https://www.facebook.com/","https://twitter.com/login","https://www.instagram.com/?hl=en",
            "https://accounts.snapchat.com/accounts/login", "http://www.dailymotion.com", "https://vk.com/",
             "https://in.pinterest.com/","https://outlook.live.com/owa/","https://mail.google.com/mail/u/0/",
            "https://www.quora.com/","https://messenger.yahoo.com/","http://www.aol.in/","https://mail.yandex.com/",
            "https://vine.co/","https://badoo.com/"
            , "https://www.flickr.com/","http://9gag.com/","https://plus.google.com/","https://www.zoosk.com/",
            "https://vimeo.com/","https://in.linkedin.com/","https://flipboard.com/","https://topface.com/",
            "https://myspace.com/signin","http://www.mocospace.com/",
            "https://www.tumblr.com/","https://www.reddit.com/","https://mail.ru/",
            "http://www.pof.com/","https://www.buzzfeed.com/?country=in",
            "http://weheartit.com/","https://www.yelp.com/sf","https://soundcloud.com/","http://www.fandango.com/",
            "http://www.cyworld.com/cymain/?f=cymain","http://digg.com/","http://www.classmates.com/",
            "https://www.matchandtalk.com/en/","https://www.meetme.com/",
            "https://www.last.fm/","https://www.twoo.com/","https://www.box.com/home",
            "https://ok.ru/","http://www2.wayn.com/",
            "https://slack.com/","https://www.netflix.com/in/","https://medium.com/","https://www.meetup.com/"};


    private void setupGrid() {

        loadItems();
        // from and to pair up by index: "image" goes to R.id.iv and "text" to R.id.tv.
        // SimpleAdapter treats an Integer bound to an ImageView as a drawable resource id.
        String []from = {"image","text"};
        int []to={R.id.iv,R.id.tv};
        // The adapter keeps the list built by loadItems just above. A later loadItems call builds
        // a new list that this adapter does not see.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(),list,R.layout.grid_view,from,to);
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getContext(),SeniorWebViewActicity.class);
                // The grid position indexes siteUrls directly, so grid order must match siteUrls
                // order.
                i.putExtra("name", siteUrls[position]);
                getContext().startActivity(i);
            }
        });

    }

    /**
     * Only delegates to the superclass. All of the view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds one map per icon, so the row count is images.length, which is 48, not
     * siteNames.length.
     */
    public void loadItems() {
        // Element i is the icon shown beside siteNames[i]. The values are resource ids, so the
        // order here alone decides which icon each site gets.
        int[] images={
                R.drawable.t, R.drawable.aj,R.drawable.z,R.drawable.ae,R.drawable.r,
                R.drawable.am, R.drawable.a9, R.drawable.a7, R.drawable.x,
                R.drawable.ab, R.drawable.ao, R.drawable.l, R.drawable.ap,
                R.drawable.al, R.drawable.m, R.drawable.v, R.drawable.j, R.drawable.y,
                R.drawable.ar,R.drawable.ak, R.drawable.a1, R.drawable.w,
                R.drawable.ah, R.drawable.a5, R.drawable.ai,
                R.drawable.ac,R.drawable.a2,R.drawable.k,R.drawable.o, R.drawable.an,

                R.drawable.aq,R.drawable.af,R.drawable.u,R.drawable.q,
                R.drawable.q,R.drawable.s, R.drawable.p,R.drawable.h,
                R.drawable.a8, R.drawable.a0,  R.drawable.a_,R.drawable.n,
                R.drawable.aa
                ,R.drawable.i,R.drawable.ad1, R.drawable.a6
                ,  R.drawable.a3,  R.drawable.a4,
        };

        // The copy loop is bounded by images.length. images must never be longer than siteNames,
        // or siteNames[j] throws ArrayIndexOutOfBoundsException.
        String[] name=new String[siteNames.length];
        // The copy covers indices 0 to images.length minus 1. If images were shorter than
        // siteNames, the trailing name entries would stay null, but nothing reads them, because
        // the row loop below uses the same bound.
        for (int j = 0; j <images.length ; j++) {
            name[j]=siteNames[j];
        }
        list = new ArrayList<>();
        // Row i pairs icon i with name i. With 48 icons, this gives rows 0 to 47, the same indices
        // that the click listener uses for siteUrls.
        for(int i=0;i<images.length;i++){
            Map<String,Object> map=new HashMap<>();
            map.put("image",images[i]);
            map.put("text",name[i]);
            list.add(map);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.free_main,container,false);
        adLayout = (RelativeLayout)v.findViewById(R.id.relative_ad_8);
        freeView=(RelativeLayout)v.findViewById(R.id.freeview);
        gridView=(GridView)v.findViewById(R.id.gv);
        // gridView must be found before this call, because setupGrid sets the adapter and the
        // click listener on it.
        setupGrid();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Last native ad display time; read but currently unused.
        SharedPreferences prefs = getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        Long time = prefs.getLong("show_native_ad_time",0);
    }
}
