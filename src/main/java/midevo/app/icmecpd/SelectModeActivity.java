/*
 * Shows a list of two roles and opens the login screen for the one tapped, passing a title and a
 * Back button label.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obj.AutoResizeTextView;

public class SelectModeActivity extends BaseActivity  {

    /**
     * Set to true by the constructor; while false, tapping Organizer does nothing.
     */
    boolean isOrganizerModeEnabled;

    public SelectModeActivity(){
        isOrganizerModeEnabled = true;
    }

    private void setFragment(){

        TextView txv_1 = (TextView)findViewById(R.id.txv_1);
        TextView txv_2 = (AutoResizeTextView)findViewById(R.id.txv_2);

        txv_1.setVisibility(View.VISIBLE);
        txv_2.setVisibility(View.VISIBLE);

    }
    private void setListView(){
        final ListView lv = (ListView)findViewById(R.id.listViewRole);
        String[] roleArray = {"Attendee", "Organizer"};
        // ArrayAdapter reports each item's position as its id, so id 0 is Attendee and id 1 is
        // Organizer.
        ArrayAdapter sda = new ArrayAdapter<>(getApplicationContext(), R.layout.view_cell1, R.id.textViewCell, roleArray);

        lv.setAdapter(sda);
        lv.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
            public  void  onItemClick(AdapterView<?> parent, View view, int  position,  long id)
            {
                Intent intent;
                // Attendee opens the fellow login, and Organizer opens the organiser login only
                // while enabled. Any other case returns without starting an activity.
                if (id == 0)
                {
                    intent = new Intent(getApplicationContext(),FellowLoginActivity.class);
                    intent.putExtra("title", "Fellow Login");
                }
                else if (id == 1 && isOrganizerModeEnabled)
                {
                    intent = new Intent(getApplicationContext(),OrganizerLoginActivity.class);
                    intent.putExtra("title", "Organizer Login");
                }
                else
                    return;

                intent.putExtra("leftButtonTitle", "Back");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        setListView();
        // setFragment only makes the two header text views visible.
        setFragment();
    }

}
