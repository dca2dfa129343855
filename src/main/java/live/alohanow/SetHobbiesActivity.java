/*
 * Lets the user pick up to five topics from the names given by ProfileInfo.getHobbyNames and save
 * them to the profile. The stored choice in AccountSession.hobbies is JSON of the form
 * {"d":[indexes]}; onCreate marks those indexes in selected, HobbyAdapter toggles entries on tap,
 * and the save action rebuilds the same JSON and sends it as attribute "hob" through
 * UpdateProfileRequest. Only after a success code is the new JSON written back to
 * AccountSession.hobbies and the screen closed with RESULT_OK.
 */
package live.alohanow;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.chat.request.UpdateProfileRequest;
import app.effect.ProfileInfo;
import callback.UpdateCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetHobbiesActivity extends SwipeActionBarActivity {

    private String[] hobbyNames;
    /**
     * One flag per entry in hobbyNames, at the same indexes; the adapter reads and writes it
     * directly.
     */
    private boolean[] selected;
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_hobbies);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.topics);
        hobbyNames= ProfileInfo.getHobbyNames(this);
        selected = new boolean[hobbyNames.length];

        try {
            // An empty string means nothing is stored yet, so parsing is skipped. An index outside
            // hobbyNames throws and is caught, which keeps only the flags set before it.
            if (AccountSession.hobbies.length()>0){
                final JSONObject jo = new JSONObject(AccountSession.hobbies);
                final JSONArray ja = jo.getJSONArray("d");
                final int len = ja.length();
                for ( int i=0; i< len; i++) {
                    selected[ja.getInt(i)]=true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        RecyclerView recyclerView = findViewById(R.id.list);
        // The span count is the screen width as AppUtils returns it, and each item's span is its
        // label width at 18 dp plus 45 dp, so labels pack into rows by measured width. Example, if
        // both are pixels: a 200 px label at density 3 spans 200 + 135 = 335, so three fit in a
        // width of 1080.
        GridLayoutManager layoutManager = new GridLayoutManager(this, AppUtils.getScreenWidth(this));
        final Rect bounds = new Rect();
        final Paint paint = new Paint();
        final Activity actiity = this;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public final int getSpanSize(final int position) {
                String text = hobbyNames[position];
                paint.setTextSize(AppUtils.dpToPx(actiity, 18));
                paint.getTextBounds(text, 0, text.length(), bounds);
                return (int) (bounds.width() +AppUtils.dpToPx(actiity, 45));
            }



        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter( new HobbyAdapter(this) );
    }


    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityNavigator.finishWithTransition(this, false);
                return true;
            case R.id.action_save:
                try {
                    final ArrayList<String> attrs = new ArrayList<>();
                    attrs.add("hob");          // which attributes
                    final ArrayList<String> values = new ArrayList<>();

                    final JSONObject jo= new JSONObject();
                    final JSONArray ja = new JSONArray();

                    // Indexes go in ascending order; with entries 1 and 4 selected, the value is
                    // {"d":[1,4]}.
                    for (int i=0; i< selected.length ; i++){
                        if (selected[i]){
                            ja.put(i);
                        }
                    }
                    jo.put("d", ja);
                    final String json=jo.toString();
                    values.add(json);

                    final Activity a=this;

                    UpdateProfileRequest.updateAsync(this, attrs, values, new UpdateCallback() {
                        @Override
                        public final void onUpdate(final int code, final Object obj) {
                            // Any other code leaves AccountSession.hobbies unchanged and shows the
                            // code in a long toast.
                            if (code==0){
                                AccountSession.hobbies = json;
                                setResult(Activity.RESULT_OK);
                                AppUtils.showShortToast(R.string.saved, a);
                                a.finish();
                            }else{
                                AppUtils.showLongToast(a, "ERROR:" + code);
                            }
                        }

                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it can read the activity's hobbyNames and selected arrays.
     */
    public final class HobbyAdapter extends RecyclerView.Adapter  implements  View.OnClickListener{

        private final Activity activity;
        private final LayoutInflater inflater;

        public HobbyAdapter(final Activity aty){
            super();
            activity = aty;
            inflater=activity.getLayoutInflater();
        }

        @Override
        public final int getItemCount() {
            return hobbyNames.length;
        }

        final class HobbyViewHolder extends RecyclerView.ViewHolder{
            private TextView textView;
            HobbyViewHolder(final View v){
                super(v);
                textView = v.findViewById(R.id.tv);
            }
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v = inflater.inflate(R.layout.sub_hobby_tag, parent, false);
            final HobbyViewHolder vh =new HobbyViewHolder(v);
            v.setOnClickListener(this);
            return vh;
        }

        @Override
        public final void onClick(final View v) {
            // The position comes from the tag set in onBindViewHolder.
            int position = (Integer) v.getTag();
            int count =0;
            // The limit is checked only when turning an entry on. With five selected, tapping a
            // sixth shows the limit toast and changes nothing, while tapping a selected entry
            // always clears it.
            if (!selected[position]){
                final int len  = selected.length;
                for (int i =0 ; i<len ; i++ ){
                    if (selected[i]){
                        count ++;
                    }
                }
                if (count == 5){
                    AppUtils.showShortToast(R.string.error_profile_limit, activity);
                    return;
                }
            }
            selected[position]=!selected[position];
            // Rebinds all rows so each background matches its flag.
            notifyDataSetChanged();
        }


        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            HobbyViewHolder mvh = (HobbyViewHolder) holder;
            mvh.itemView.setTag(position);
            final String h = hobbyNames[position];
            mvh.textView.setText(h);

            if (selected[position]){
                mvh.textView.setBackgroundResource(R.drawable.bt_hobby_set_sel);
            }else {
                mvh.textView.setBackgroundResource(R.drawable.bt_hobby_set);
            }

        }

    }
}
