/*
 * Shows the signed-in registrant's point records from the local database as a list, rebuilding it
 * on every onResume. setPointListView loads the records through CmeDatabaseHelper for
 * currentRegistrant().regId and feeds them to a fresh MyPointAdapter. The adapter draws String
 * items as message rows and every other item as a PointRecord score row. Each row keeps a cached
 * ViewHolder in its tag.
 */
package midevo.app.icmecpd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import model.DateFormats;
import model.PointRecord;

import app.attendance.CmeDatabaseHelper;

public class FellowPointListActivity extends BaseActivity {

    private MyPointAdapter mPointAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fellow_point_list);


    }

    /**
     * Building a new adapter on each resume keeps rows from being added twice. The cast requires
     * getPoints to return an ArrayList.
     */
    private void setPointListView() {
        mPointAdapter = new MyPointAdapter();
        CmeDatabaseHelper cmeDb = new CmeDatabaseHelper(getApplicationContext(), currentRegistrant().regId);
        ArrayList<PointRecord> pointRecords = (ArrayList<PointRecord>) cmeDb.getPoints();

        for (PointRecord p : pointRecords) {
            mPointAdapter.addItem(p);
        }

        ListView listView = findViewById(R.id.pointListView);
        listView.setAdapter(mPointAdapter);
    }

    /**
     * Caches a row's views so getView can skip lookups on recycled rows; message rows set only
     * textViewTitle and leave the score fields null.
     */
    public static class ViewHolder {
        public TextView textViewTitle;
        public TextView textViewCell;
        public ImageView imgViewIcon;

        public TextView textViewNonPassive;
        public TextView textViewPassive;
        public TextView textViewTotal;
        public TextView textViewLastUpdatedDate;
    }

    public class MyPointAdapter extends BaseAdapter
    {
        /**
         * ListView uses these values as indexes into its recycled views, so they must run from 0
         * up to below TYPE_MAX_COUNT.
         */
        private static final int TYPE_MSG = 0;
        private static final int TYPE_SCORE = 1;
        private static final int TYPE_MAX_COUNT = 2;

        private ArrayList<Object> mData;
        private LayoutInflater mInflater;

        public MyPointAdapter()
        {
            mData = new ArrayList<Object>();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Object item)
        {
            // Each add notifies observers; in setPointListView the adapter is not yet attached to
            // the list at this point.
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only String items are messages; any other object is treated as a PointRecord and
            // cast in getView.
            if (mData.get(position) instanceof String) {
                return TYPE_MSG;
            }
            return TYPE_SCORE;
        }

        @Override
        public int getViewTypeCount()
        {
            // Two view types let ListView hand back only a recycled row of the same type, so the
            // ViewHolder in its tag matches the inflated layout.
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the position, since items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            int type = getItemViewType(position);

            // A fresh row inflates the layout for its type and stores a new holder in its tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_MSG:
                        convertView = mInflater.inflate(R.layout.view_cell, null);
                        holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewCell);
                        holder.textViewLastUpdatedDate = null;
                        holder.textViewPassive = null;
                        holder.textViewNonPassive = null;
                        holder.textViewTotal = null;
                        break;
                    case TYPE_SCORE:
                        convertView = mInflater.inflate(R.layout.cell_point, null);
                        holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewCell);
                        holder.textViewTotal = (TextView)convertView.findViewById(R.id.textViewNameTitle);
                        holder.textViewNonPassive= (TextView)convertView.findViewById(R.id.textViewNonPassiveScore);
                        holder.textViewPassive= (TextView)convertView.findViewById(R.id.textViewPassiveScore);
                        holder.textViewLastUpdatedDate = (TextView)convertView.findViewById(R.id.textViewLastUpdatedDate);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textViewTitle = (TextView)convertView.findViewById(R.id.textViewCell);
            if (type ==TYPE_MSG)
            {
                String msg = (String) mData.get(position);
                holder.textViewTitle.setText(msg);

            }
            else
            {
                PointRecord pr = (PointRecord)mData.get(position);

                NumberFormat pointFormat = DateFormats.pointFormat;
                holder.textViewTitle.setText(pr.collegeNameEng + " (" + pr.cycleName + ")");
                holder.textViewLastUpdatedDate.setText("Last Updated Date: " + DateFormats.dateFormat.format(pr.cycleUpdatedDate));
                // These categories show no point totals, only the update date
                int collegeId = pr.collegeId;
                boolean showNumbers = !(collegeId == 6 || collegeId == 7 || collegeId == 9 || collegeId == 13 || collegeId == 16);
                // The point texts are set to empty rather than left alone, because a recycled row
                // may still show another record's numbers.
                if (!showNumbers) {
                    holder.textViewTotal.setText("");
                    holder.textViewNonPassive.setText("");
                    holder.textViewPassive.setText("");
                } else {
                    // Total adds passive and non-passive points before formatting, so 10 and 5.5
                    // show pointFormat's text for 15.5.
                    holder.textViewTotal.setText("Total: " + pointFormat.format(pr.passivePoint + pr.nonPassivePoint));
                    holder.textViewNonPassive.setText("Non-passive: " + pointFormat.format(pr.nonPassivePoint));
                    holder.textViewPassive.setText("Passive: " + pointFormat.format(pr.passivePoint));
                }
            }
            return convertView;
        }
    }
	/*
	 *	Override Functions
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fellow_point_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The returned registrant is not kept here; setPointListView calls currentRegistrant again
        // for the id.
        currentRegistrant();

        setPointListView();

    }
}
