/*
 * Shows a full-width bottom sheet of order types fetched from the server and returns the chosen
 * entry through a callback. onCreate lays out the window and starts ShopTypeTask. Its
 * doInBackground posts type=1 and fills orderTypeList off the main thread, and onPostExecute binds
 * that same list to the ListView. The adapter and the row click handler therefore both index the
 * list the task filled. Picking a row passes its name and id to the callback and then cancels the
 * dialog.
 */
package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.OrderType;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单类型的选框
 */
public class DialogOrderType extends Dialog implements  View.OnClickListener{
    /**
     * Filled only by ShopTypeTask in the background and read by the adapter after onPostExecute;
     * nothing clears it, so each run of the task appends to the entries already there.
     */
    List<OrderType> orderTypeList = new ArrayList<>();
    private Activity activity;
    private DialogOrderTypeCallBack dialogOrderTypeCallBack;
    /**
     * Holds the latest server reply; written on the background thread.
     */
    private JSONObject jsonObject;
    public DialogOrderType(Activity activity , DialogOrderTypeCallBack dialogOrderTypeCallBack ) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.dialogOrderTypeCallBack = dialogOrderTypeCallBack ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_type);
        setViewLocation();
        setCanceledOnTouchOutside(true);
        // Must come after setContentView, because onPostExecute looks up R.id.order_type in this
        // dialog's content view.
        new ShopTypeTask().execute();
    }
    /**
     * Sets x to 0 and the y offset to the screen height in pixels (1920 on a 1920-pixel-tall
     * display), makes the width match the screen and lets the height wrap the content, then
     * applies the params through onWindowAttributesChanged.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;// 屏幕高度
        android.view.WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.x = 0;
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }



    @Override
    public void onClick(View v) {

    }

    class MyTicketQuestionnaireAdapter extends MyAdapter<OrderType> {

        public MyTicketQuestionnaireAdapter(Context context, int layoutId, List<OrderType> data) {
            super(context, layoutId, data);
        }

        @Override
        public void convert(ViewHolder holder, OrderType courseInfo, int position) {
            holder.setText(R.id.order_type_one, courseInfo.getName());
        }


    }
    public class ShopTypeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> pp = new HashMap<>();
                pp.put("type","1");
               jsonObject = OkHttpUtil.getInstance().postData("https://app.ticketing.example/order/listType", pp);
                String sta = jsonObject.optString("code");

                // The code is compared as a string first; only a reply whose code reads 200
                // reaches the parsing below, and any other reply returns its msg.
                if("200".equals(sta)) {
                  int state = (int) jsonObject.get("code");
                    if (state == 200) {
                        JSONArray result = jsonObject.optJSONArray("data");
                        // Each array element is turned back into a string and reparsed as a
                        // JSONObject, once for id and once for name; a missing key yields an empty
                        // string through optString.
                        for (int i = 0; i < result.length(); i++) {
                            OrderType orderType = new OrderType();
                            orderType.setId(new JSONObject(result.get(i).toString()).optString("id"));
                            orderType.setName(new JSONObject(result.get(i).toString()).optString("name"));
                            orderTypeList.add(orderType);
                        }

                    }

                }else{
                    String msg = jsonObject.optString("msg");
                    // Shown by onPostExecute on the main thread.
                    return msg;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // onPostExecute shows this result as a message, then still binds
                // whatever entries were added before the exception, possibly none.
                return "加载失败";
            }


            // null tells onPostExecute to skip the toast.
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
            // Runs on the main thread, so the list filled in the background is bound here; an
            // empty list leaves the sheet with no rows.
            final ListView listView = (ListView) findViewById(R.id.order_type);

            MyTicketQuestionnaireAdapter myTicketQuestionnaireAdapter = new MyTicketQuestionnaireAdapter(getContext(), R.layout.my_order_type_one, orderTypeList);
            listView.setAdapter(myTicketQuestionnaireAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position indexes orderTypeList directly, because the adapter was built on
                    // that same list.
                    String name = orderTypeList.get(position).getName();
                    String idd = orderTypeList.get(position).getId();
                    dialogOrderTypeCallBack.callback(name,idd);

                    // Cancelling after the callback means the caller receives the choice before
                    // the sheet closes.
                    DialogOrderType.this.cancel();

                }
            });


        }
    }
    /**
     * Implemented by the caller to receive the chosen order type's name and id.
     */
    public interface DialogOrderTypeCallBack{
        public void callback(String name , String id);
    }
}
