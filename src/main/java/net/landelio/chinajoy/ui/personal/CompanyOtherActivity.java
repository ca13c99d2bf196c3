/*
 * Lets the user pick company properties (several allowed) and one years-in-business range, then
 * returns both to the calling activity. onCreate finds the views and starts OtherTask, which posts
 * type Else to the goal endpoint off the main thread. Its onPostExecute turns the server's
 * property codes and jobNum code into 1-based button positions. It then builds both button groups
 * through initGsxzButton and initCynxButton, and only after that attaches the submit listener.
 * oneList and otherTwo hold the current choices and are shared between the click handlers and
 * submit, which converts positions back to codes and finishes with result 102.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.WordWrapView;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyOtherActivity extends LanguageBaseActivity {

    private ImageView back_login;
    private WordWrapView next_btn_line1;
    private WordWrapView next_btn_line2;
    final boolean flag = true;
    private String otherOne = "";
    /**
     * Chosen years position as "1", "2" or "3", or empty while nothing is chosen; submit is
     * refused while it is empty.
     */
    private String otherTwo = "";

    private Button btn_other_submit;

    /**
     * 1-based positions, stored as strings, of the property buttons currently chosen; preset from
     * server data in initGsxzButton, changed by each button click and read by the submit listener.
     */
    ArrayList<String> oneList = new ArrayList<>();

    List<String> list;
    List<String> list2;

    private JSONObject jsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_other);
        next_btn_line1 = (WordWrapView) findViewById(R.id.next_btn_other_line1);
        next_btn_line2 = (WordWrapView) findViewById(R.id.next_btn_other_line2);
        back_login = (ImageView) findViewById(R.id.back_login);
        btn_other_submit = (Button) findViewById(R.id.btn_other_submit);

        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The buttons and the submit listener are created only once this request's response is
        // handled, so until then the screen shows no choices and the submit button has no
        // listener.
        new OtherTask().execute();

    }

    public class OtherTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                // Only the type field is sent; the parsed response is kept in the jsonObject field
                // and returned as text for onPostExecute.
                Map<String, String> map = new HashMap<String, String>();

                map.put("type", "Else");

                jsonObject = OkHttpUtil.getInstance().postData("https://api.example/user/company/android/goal", map);
                System.out.println("jsonObject========" + jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                // The literal "err" is not JSON, so parsing it in onPostExecute throws a
                // JSONException, which is caught there, and neither the buttons nor the submit
                // listener get set up.
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String response) {
            String string = "";

            Log.i("加载其他详细信息数据", response);
            try {

                JSONObject obj2 = new JSONObject(response);
                int code = (int) obj2.get("code");

                if (obj2.get("code") != null) {

                    if (code == 200) {

                        JSONObject data = (JSONObject) obj2.get("data");

                        // optString gives an empty string when property is absent, so no positions
                        // are collected and every property button starts unchosen.
                        String property = data.optString("property");

                        if (!("").equals(property)) {

                            // Each code A003_003_001_NNN becomes its number followed by a
                            // semicolon, e.g. "A003_003_001_001,A003_003_001_012" becomes "1;12;";
                            // codes not listed are dropped. The trailing semicolon after every
                            // number is what the delimiter match in initGsxzButton relies on.
                            String[] arr = property.split(",");

                            for (int i = 0; i < arr.length; i++) {

                                String s = arr[i];

                                if (s.equals("A003_003_001_001")) {
                                    string += "1;";
                                } else if (s.equals("A003_003_001_002")) {
                                    string += "2;";
                                } else if (s.equals("A003_003_001_003")) {
                                    string += "3;";
                                } else if (s.equals("A003_003_001_004")) {
                                    string += "4;";
                                } else if (s.equals("A003_003_001_005")) {
                                    string += "5;";
                                } else if (s.equals("A003_003_001_006")) {
                                    string += "6;";
                                } else if (s.equals("A003_003_001_007")) {
                                    string += "7;";
                                } else if (s.equals("A003_003_001_008")) {
                                    string += "8;";
                                } else if (s.equals("A003_003_001_009")) {
                                    string += "9;";
                                } else if (s.equals("A003_003_001_010")) {
                                    string += "10;";
                                } else if (s.equals("A003_003_001_011")) {
                                    string += "11;";
                                } else if (s.equals("A003_003_001_012")) {
                                    string += "12;";
                                } else if (s.equals("A003_003_001_013")) {
                                    string += "13;";
                                } else if (s.equals("A003_003_001_014")) {
                                    string += "14;";
                                } else if (s.equals("A003_003_001_015")) {
                                    string += "15;";
                                } else if (s.equals("A003_003_001_016")) {
                                    string += "16;";
                                } else if (s.equals("A003_003_001_017")) {
                                    string += "17;";
                                } else if (s.equals("A003_003_001_018")) {
                                    string += "18;";
                                } else if (s.equals("A003_003_001_019")) {
                                    string += "19;";
                                } else if (s.equals("A003_003_001_020")) {
                                    string += "20;";
                                } else if (s.equals("A003_003_001_021")) {
                                    string += "21;";
                                } else if (s.equals("A003_003_001_022")) {
                                    string += "22;";
                                }

                            }

                        }

                        initGsxzButton(string);

                        String jobNum2 = "";

                        // jobNum becomes a single position "1" to "3"; when it is absent or not
                        // one of the three codes, jobNum2 stays empty and no years button is
                        // highlighted.
                        String jobNum = data.optString("jobNum");
                        if (!("").equals(jobNum)) {
                            if (jobNum.equals("A003_003_002_001")) {
                                jobNum2 = "1";
                            } else if (jobNum.equals("A003_003_002_002")) {
                                jobNum2 = "2";
                            } else if (jobNum.equals("A003_003_002_003")) {
                                jobNum2 = "3";
                            }
                        }

                        initCynxButton(jobNum2);
                        // btn_other_submit选取其他属性后返回结果
                        btn_other_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("选取数据前=============", otherOne + "==" + otherTwo);
                                // A years choice is required, while properties may be empty, in
                                // which case else_property is sent as an empty string; otherwise a
                                // toast asks the user to complete the choice.
                                if (oneList != null && !otherTwo.equals("")) {

                                    Intent intent = new Intent();
                                    String one = "";
                                    // Positions are joined with semicolons and split again, e.g.
                                    // oneList [1, 3] gives "1;3;", which the loop below maps to
                                    // property2 "A003_003_001_001,A003_003_001_003,".
                                    for (int i = 0; i < oneList.size(); i++) {
                                        one += oneList.get(i) + ";";
                                    }
                                    String property2 = "";
                                    if (!("").equals(one)) {
                                        if (one.length() > 0) {
                                            //转换公司性质
                                            String[] split = one.split(";");

                                            for (int i = 0; i < split.length; i++) {
                                                String oneo = split[i];
                                                if (oneo.equals("1")) {
                                                    property2 += "A003_003_001_001,";
                                                } else if (oneo.equals("2")) {
                                                    property2 += "A003_003_001_002,";
                                                } else if (oneo.equals("3")) {
                                                    property2 += "A003_003_001_003,";
                                                } else if (oneo.equals("4")) {
                                                    property2 += "A003_003_001_004,";
                                                } else if (oneo.equals("5")) {
                                                    property2 += "A003_003_001_005,";
                                                } else if (oneo.equals("6")) {
                                                    property2 += "A003_003_001_006,";
                                                } else if (oneo.equals("7")) {
                                                    property2 += "A003_003_001_007,";
                                                } else if (oneo.equals("8")) {
                                                    property2 += "A003_003_001_008,";
                                                } else if (oneo.equals("9")) {
                                                    property2 += "A003_003_001_009,";
                                                } else if (oneo.equals("10")) {
                                                    property2 += "A003_003_001_010,";
                                                } else if (oneo.equals("11")) {
                                                    property2 += "A003_003_001_011,";
                                                } else if (oneo.equals("12")) {
                                                    property2 += "A003_003_001_012,";
                                                } else if (oneo.equals("13")) {
                                                    property2 += "A003_003_001_013,";
                                                } else if (oneo.equals("14")) {
                                                    property2 += "A003_003_001_014,";
                                                } else if (oneo.equals("15")) {
                                                    property2 += "A003_003_001_015,";
                                                } else if (oneo.equals("16")) {
                                                    property2 += "A003_003_001_016,";
                                                } else if (oneo.equals("17")) {
                                                    property2 += "A003_003_001_017,";
                                                } else if (oneo.equals("18")) {
                                                    property2 += "A003_003_001_018,";
                                                } else if (oneo.equals("19")) {
                                                    property2 += "A003_003_001_019,";
                                                } else if (oneo.equals("20")) {
                                                    property2 += "A003_003_001_020,";
                                                } else if (oneo.equals("21")) {
                                                    property2 += "A003_003_001_021,";
                                                } else if (oneo.equals("22")) {
                                                    property2 += "A003_003_001_022,";
                                                }
                                            }
                                        }
                                    }
                                    String a = "";
                                    // The final comma is cut off, so the example yields
                                    // "A003_003_001_001,A003_003_001_003"; an empty property2 is
                                    // passed on unchanged.
                                    if (property2.length() > 0) {
                                        a = property2.substring(0, property2.length() - 1);
                                    } else {
                                        a = property2;
                                    }
                                    // 转换从业年限
                                    String b = "";
                                    if (!("").equals(otherTwo)) {
                                        if (otherTwo.equals("1")) {
                                            b = "A003_003_002_001";
                                        } else if (otherTwo.equals("2")) {
                                            b = "A003_003_002_002";
                                        } else if (otherTwo.equals("3")) {
                                            b = "A003_003_002_003";
                                        }
                                    }

                                    Log.i("选取数据后=============", a + "==" + b);
                                    intent.putExtra("else_property", a);
                                    intent.putExtra("else_jobNum", b);
                                    // Result code 102 with extras else_property and else_jobNum is
                                    // how the caller receives the choice, using the same code
                                    // format the server sent.
                                    setResult(102, intent);
                                    finish();
                                } else {
                                    Toast.makeText(CompanyOtherActivity.this, getResources().getString(R.string.company_to_btn_submit), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


    //获取公司性质按钮控件
    public void initGsxzButton(String s) {
        // The order of these labels fixes each button's 1-based position, which is the number
        // stored in oneList and mapped to a code on submit, so reordering them changes which code
        // a button sends.
        list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_wzsjjyy));
        list.add(getResources().getString(R.string.my_compan_wbjy));
        list.add(getResources().getString(R.string.my_compan_fws));
        list.add(getResources().getString(R.string.my_compan_cpbzytg));
        list.add(getResources().getString(R.string.my_compan_cphqzz));
        list.add(getResources().getString(R.string.my_compan_zx));
        list.add(getResources().getString(R.string.my_compan_bqbh));
        list.add(getResources().getString(R.string.my_compan_khfw));
        list.add(getResources().getString(R.string.my_compan_szcbwfx));
        list.add(getResources().getString(R.string.my_compan_zxfw));
        list.add(getResources().getString(R.string.my_compan_zfjjfa));
        list.add(getResources().getString(R.string.my_compan_fxtzjzb));
        list.add(getResources().getString(R.string.my_compan_zm));
        list.add(getResources().getString(R.string.my_compan_zypx));
        list.add(getResources().getString(R.string.my_compan_khzcd));
        list.add(getResources().getString(R.string.my_compan_xmwb));
        list.add(getResources().getString(R.string.my_compan_yxjs));
        list.add(getResources().getString(R.string.my_compan_csaq));
        list.add(getResources().getString(R.string.my_compan_yxyq));
        list.add(getResources().getString(R.string.my_compan_txcl));
        list.add(getResources().getString(R.string.my_compan_dsf));

        for (int i = 0; i <= list.size() - 1; i++) {
            // Each label gets its own inflated company_botton view appended to next_btn_line1; the
            // loop below then reads them back by child index, so child order equals label order.
            View view = LayoutInflater.from(CompanyOtherActivity.this).inflate(R.layout.company_botton, null);
            TextView companyBtn = (TextView) view.findViewById(R.id.company_btn_text);
            companyBtn.setText(list.get(i));
            next_btn_line1.addView(view);

        }

        // The selected flag is used inverted here: true means the button is not chosen and a click
        // will choose it, false means it is chosen and shows the click border.
        for (int xz = 0; xz <= next_btn_line1.getChildCount() - 1; xz++) {

            final int xzInt = xz + 1;
            View view = next_btn_line1.getChildAt(xz);
            final Button btn = (Button) view.findViewById(R.id.company_btn_text);


            btn.setSelected(true);

            if (s.equals("")) {
                btn.setSelected(true);
            } else if ((";" + s).indexOf(";" + xzInt + ";") != -1) {
                oneList.add(String.valueOf(xzInt));
                btn.setBackgroundResource(R.drawable.border_company_click);
                btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                btn.setSelected(false);
            }


            // A click toggles one button: choosing adds its position to oneList and switches to
            // the highlighted style, unchoosing removes that position from oneList and restores
            // the plain style.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (btn.isSelected()) {
                        if (!oneList.contains(xzInt)) {
                            oneList.add(String.valueOf(xzInt));
                        }

                        Log.i("1最后封装数据====", oneList.toString());
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);

                    } else {

                        String s = String.valueOf(xzInt);
                        // j is stepped back after each removal so the element shifted into index j
                        // is checked too, which removes every copy of the position.
                        for (int j = 0; j < oneList.size(); j++) {
                            if (s.equals(oneList.get(j))) {
                                oneList.remove(j);
                                j--;
                            }
                        }

                        Log.i("3最后封装数据====", oneList.toString());
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }

                }
            });


        }

    }

    //获取从业年限的按钮控件
    public void initCynxButton(String s) {

        // Three labels give positions 1 to 3, matching jobNum codes A003_003_002_001 to
        // A003_003_002_003 in onPostExecute and on submit.
        list2 = new ArrayList<>();
        list2.add(getResources().getString(R.string.my_compan_2n));
        list2.add(getResources().getString(R.string.my_compan_5n));
        list2.add(getResources().getString(R.string.my_compan_5ns));

        for (int j = 0; j <= list2.size() - 1; j++) {
            View view = LayoutInflater.from(CompanyOtherActivity.this).inflate(R.layout.company_botton, null);
            TextView companyBtn = (TextView) view.findViewById(R.id.company_btn_text);
            companyBtn.setText(list2.get(j));
            next_btn_line2.addView(view);

        }

        for (int xz = 0; xz <= next_btn_line2.getChildCount() - 1; xz++) {

            final int xzInt = xz + 1;
            View view = next_btn_line2.getChildAt(xz);
            final Button btn = (Button) view.findViewById(R.id.company_btn_text);

            // Integer.valueOf runs only for a non-empty s, and onPostExecute passes only "", "1",
            // "2" or "3". The matching button is highlighted and otherTwo preset, so submit works
            // without a further click.
            if (!("").equals(s)) {
                if (Integer.valueOf(s) - 1 == xz) {
                    otherTwo = "" + xzInt;
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                }

            }

            // Single choice: a click first resets every button in the group to the plain style,
            // then stores this button's position in otherTwo and highlights it.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int s = 0; s <= next_btn_line2.getChildCount() - 1; s++) {
                        otherTwo = "" + xzInt;
                        Log.i("otherTwo====", otherTwo);
                        next_btn_line2.getChildAt(s).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) next_btn_line2.getChildAt(s).findViewById(R.id.company_btn_text)).setTextColor(getResources().getColor(R.color.font_title));
                    }
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));

                }
            });

        }

    }

}
