/*
 * Lets the user pick one vehicle by name. The names and IDs arrive from the Intent as the
 * "DeviceName" and "DeviceID" lists, which must line up by index. The names are shown through a
 * SearchableAdapter, and each change in the search box re-filters that adapter. When a row is
 * tapped, its name is looked up in the full name list to find the matching ID. The login extras,
 * the chosen ID and name, and both lists are then passed to CarMonitorActivity, and this screen
 * closes.
 */
package vn.telbeto.nasiagps2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCarActivity extends AppCompatActivity{
    EditText inputSearch;
    private String mUsername, mPassword,mDomain;
    private Button btn;
    private ListView list;
    private ArrayList<String> arrayList;
    private ArrayList<String> arrayID;
    private SearchableAdapter adapter;
    private List<String> mList;
    private List<String> mCompleteList;
    private Filter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        list = findViewById(R.id.listview);
        inputSearch = findViewById(R.id.inputSearch);
        Intent myIntent = getIntent(); // gets the previously created intent
        mUsername = myIntent.getStringExtra("user");
        mPassword = myIntent.getStringExtra("pass");
        mDomain = myIntent.getStringExtra("domain");
        // getExtras() is used without a null check, so this screen expects to be started with both
        // lists present.
        arrayList = myIntent.getExtras().getStringArrayList("DeviceName");
        arrayID = myIntent.getExtras().getStringArrayList("DeviceID");

        // Only the names go to the adapter; arrayID is consulted only when a row is tapped.
        adapter = new SearchableAdapter(this, arrayList);
        list.setAdapter(adapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows in the filtered view, not in arrayList, so the name is
                // searched for again in the full list to recover the index that also selects the
                // right entry of arrayID. If two vehicles share a name, the first one always wins.
                String itemValue = (String) list.getItemAtPosition(position);
                int i=0;
                for(i=0;i<arrayList.size();i++){
                    if(itemValue.equals(arrayList.get(i))){
                        break;
                    }
                }
                Intent myIntent = new Intent(SelectCarActivity.this, CarMonitorActivity.class);
                myIntent.putExtra("user", mUsername);
                myIntent.putExtra("pass", mPassword);
                myIntent.putExtra("domain", mDomain);
                myIntent.putExtra("carid", arrayID.get(i));
                myIntent.putExtra("carname", arrayList.get(i));
                // Both complete lists are passed along unchanged, so the next screen receives the
                // same name and ID data this one received.
                myIntent.putStringArrayListExtra("DeviceName", arrayList);
                myIntent.putStringArrayListExtra("DeviceID", arrayID);
                startActivity(myIntent);
                // finish() takes this screen off the back stack, so pressing Back from the monitor
                // screen does not return here.
                finish();
            }

        });
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
}
