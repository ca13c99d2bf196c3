/*
 * Loads a company's saved anime choices from the server, shows them as four rows of toggle buttons
 * and returns the user's edited picks to the caller. On create, a background task posts type
 * "Anime". On a 200 reply it turns the server's comma-separated code strings into short numeric
 * tokens, builds and preselects each row, and only then wires the submit button. The rows record
 * picks in four shared string fields: the first two rows are multi-choice and hold "k;" lists, the
 * last two are single-choice and hold one digit. Submit needs a pick in all four rows, maps the
 * tokens back to server codes, puts them in four intent extras, sets result 101 and finishes.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Holds the four button rows and the pick strings they write. All row setup happens in
 * ComicTask.onPostExecute on the UI thread, so the fields are only touched from that thread apart
 * from jsonObject.
 */
public class CompanyComicActivity extends LanguageBaseActivity {

    private ImageView back_login;
    /**
     * Rows one to four, in order: five multi-choice buttons, three multi-choice buttons, four
     * single-choice buttons and three single-choice buttons. Each child is an inflated
     * company_botton view.
     */
    private WordWrapView next_btn_line1, next_btn_line2, next_btn_line3, next_btn_line4;
    private Button btn_comic_submit;

    /**
     * Current pick per row, written by the build methods' preselection and by the button
     * listeners, and read by submit. comicOne and comicTwo are lists such as "1;3;" of 1-based
     * button numbers; comicThree and comicFour hold a single digit such as "2". The empty string
     * means no pick and blocks submit.
     */
    private String comicOne = "", comicTwo = "", comicThree = "", comicFour = "";
    private String propertys = "", impowerTypes = "", impowerNums = "", jobNums = "";
    /**
     * Written on the worker thread in doInBackground. onPostExecute works from the returned
     * string, not from this field.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_comic);

        next_btn_line1 = (WordWrapView) findViewById(R.id.next_btn_comic_line);
        next_btn_line2 = (WordWrapView) findViewById(R.id.next_btn_comic_line2);
        next_btn_line3 = (WordWrapView) findViewById(R.id.next_btn_comic_line3);
        next_btn_line4 = (WordWrapView) findViewById(R.id.next_btn_comic_line4);
        btn_comic_submit = (Button) findViewById(R.id.btn_comic_submit);

        this.back_login = (ImageView) findViewById(R.id.back_login);
        // Closing through the back arrow never calls setResult, so the caller gets the default
        // cancelled result and no extras.
        this.back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanyComicActivity.this.finish();
            }
        });

        // The task takes no parameters; the empty array only satisfies the varargs signature.
        new ComicTask().execute(new String[0]);
    }

    /**
     * Fetches the saved choices off the UI thread, then builds the rows on it. doInBackground
     * returns the reply as JSON text, or the marker "err" when the request throws.
     */
    public class ComicTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The request body is the single pair type=Anime.
                Map<String, String> parms = new HashMap<>();
                parms.put("type", "Anime");
                CompanyComicActivity.this.jsonObject = OkHttpUtil.getInstance().postData("https://app.example/user/company/android/goal", parms);
                System.out.println("jsonObject========" + CompanyComicActivity.this.jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure the marker "err" reaches onPostExecute, where parsing it throws
                // a JSONException that is caught. No row is built and no submit listener is set.
                return "err";
            }
            return CompanyComicActivity.this.jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("加载动漫详细信息数据", result);
            try {
                // Reparses the text. The "code" field must be an integer, and only 200 leads to
                // the rows being built.
                JSONObject jobj_data = new JSONObject(result);
                int code = ((Integer) jobj_data.get("code")).intValue();
                if (jobj_data.get("code") != null && code == 200) {
                    JSONObject json_data = (JSONObject) jobj_data.get("data");
                    // property is a comma-separated list of codes. Each known code becomes "k;"
                    // with k from 1 to 5, and unknown codes are dropped. Example:
                    // "A003_002_001_001,A003_002_001_003" becomes "1;3;". optString gives "" for a
                    // missing key, which skips the loop and passes "" on.
                    String gsxzButton = json_data.optString("property");
                    String sqxsValue = "";
                    if (!"".equals(gsxzButton)) {
                        String[] gsxzs = gsxzButton.split(",");
                        String gsxzValue = "";
                        for (int i = 0; i < gsxzs.length; i++) {
                            String gsxz = gsxzs[i];
                            if (gsxz.equals("A003_002_001_001")) {
                                gsxzValue = gsxzValue + "1;";
                            } else if (gsxz.equals("A003_002_001_002")) {
                                gsxzValue = gsxzValue + "2;";
                            } else if (gsxz.equals("A003_002_001_003")) {
                                gsxzValue = gsxzValue + "3;";
                            } else if (gsxz.equals("A003_002_001_004")) {
                                gsxzValue = gsxzValue + "4;";
                            } else if (gsxz.equals("A003_002_001_005")) {
                                gsxzValue = gsxzValue + "5;";
                            }
                        }
                        // gsxzButton now holds only tokens, or "" if no code matched.
                        gsxzButton = gsxzValue;
                    }
                    CompanyComicActivity.this.initGsxzButton(gsxzButton);

                    // Same mapping for impowerType, giving tokens 1 to 5. Row two has only three
                    // buttons, so tokens 4 and 5 match no button there and are ignored.
                    String propertyButton = json_data.optString("impowerType");
                    if (!"".equals(propertyButton)) {
                        String[] sqxs = propertyButton.split(",");
                        for (int i2 = 0; i2 < sqxs.length; i2++) {
                            String gsxz2 = sqxs[i2];
                            if (gsxz2.equals("A003_002_002_001")) {
                                sqxsValue = sqxsValue + "1;";
                            } else if (gsxz2.equals("A003_002_002_002")) {
                                sqxsValue = sqxsValue + "2;";
                            } else if (gsxz2.equals("A003_002_002_003")) {
                                sqxsValue = sqxsValue + "3;";
                            } else if (gsxz2.equals("A003_002_002_004")) {
                                sqxsValue = sqxsValue + "4;";
                            } else if (gsxz2.equals("A003_002_002_005")) {
                                sqxsValue = sqxsValue + "5;";
                            }
                        }
                        propertyButton = sqxsValue;
                    }

                    CompanyComicActivity.this.initSqxsButton(propertyButton);

                    // impowerNum is a single code mapped to "1" to "4". Anything else, including a
                    // missing key, becomes "", so initYsqnxButton preselects nothing and skips its
                    // parseInt.
                    String ysqnxButton = json_data.optString("impowerNum");
                    if (ysqnxButton.equals("A003_002_003_001")) {
                        ysqnxButton = "1";
                    } else if (ysqnxButton.equals("A003_002_003_002")) {
                        ysqnxButton = "2";
                    } else if (ysqnxButton.equals("A003_002_003_003")) {
                        ysqnxButton = "3";
                    } else if (ysqnxButton.equals("A003_002_003_004")) {
                        ysqnxButton = "4";
                    } else {
                        ysqnxButton = "";
                    }
                    CompanyComicActivity.this.initYsqnxButton(ysqnxButton);

                    // jobNum is a single code mapped to "1" to "3". Anything else becomes "",
                    // leaving row four without a preselection.
                    String cynxButton = json_data.optString("jobNum");
                    if (cynxButton.equals("A003_002_004_001")) {
                        cynxButton = "1";
                    } else if (cynxButton.equals("A003_002_004_002")) {
                        cynxButton = "2";
                    } else if (cynxButton.equals("A003_002_004_003")) {
                        cynxButton = "3";
                    } else {
                        cynxButton = "";
                    }
                    CompanyComicActivity.this.initCynxButton(cynxButton);

                    // Submit is wired only here, after all four rows exist. After a failed or
                    // non-200 load the button does nothing.
                    CompanyComicActivity.this.btn_comic_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("选取数据前=============", CompanyComicActivity.this.comicOne + "==" + CompanyComicActivity.this.comicTwo + "==" + CompanyComicActivity.this.comicThree + "==" + CompanyComicActivity.this.comicFour);
                            // All four rows must hold a pick. Otherwise the toast below is shown
                            // and the screen stays open.
                            if (!"".equals(CompanyComicActivity.this.comicOne) && !"".equals(CompanyComicActivity.this.comicTwo) && !"".equals(CompanyComicActivity.this.comicThree) && !"".equals(CompanyComicActivity.this.comicFour)) {
                                Intent intent = new Intent();
                                String propertyValue = "";
                                String impowerTypeValue = "";
                                String impowerNumValue = "";
                                String jobNumValue = "";
                                // Turns comicOne into codes joined by commas. split drops the
                                // trailing empty piece, and the last comma is cut below, so "1;3;"
                                // gives "A003_002_001_001,A003_002_001_003".
                                if (!"".equals(CompanyComicActivity.this.comicOne) && CompanyComicActivity.this.comicOne.length() > 0) {
                                    String[] arg = CompanyComicActivity.this.comicOne.split(";");
                                    for (int i = 0; i < arg.length; i++) {
                                        String gsxz = arg[i];
                                        if (gsxz.equals("1")) {
                                            propertyValue = propertyValue + "A003_002_001_001,";
                                        } else if (gsxz.equals("2")) {
                                            propertyValue = propertyValue + "A003_002_001_002,";
                                        } else if (gsxz.equals("3")) {
                                            propertyValue = propertyValue + "A003_002_001_003,";
                                        } else if (gsxz.equals("4")) {
                                            propertyValue = propertyValue + "A003_002_001_004,";
                                        } else if (gsxz.equals("5")) {
                                            propertyValue = propertyValue + "A003_002_001_005,";
                                        }
                                    }
                                }
                                if (propertyValue.endsWith(",")) {
                                    propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
                                }

                                // Row two maps only tokens 1 to 3, matching its three buttons. The
                                // trailing comma is cut the same way as for row one.
                                if (!"".equals(CompanyComicActivity.this.comicTwo) && CompanyComicActivity.this.comicTwo.length() > 0) {
                                    String[] arg2 = CompanyComicActivity.this.comicTwo.split(";");
                                    for (int i2 = 0; i2 < arg2.length; i2++) {
                                        String sqxs = arg2[i2];
                                        if (sqxs.equals("1")) {
                                            impowerTypeValue = impowerTypeValue + "A003_002_002_001,";
                                        } else if (sqxs.equals("2")) {
                                            impowerTypeValue = impowerTypeValue + "A003_002_002_002,";
                                        } else if (sqxs.equals("3")) {
                                            impowerTypeValue = impowerTypeValue + "A003_002_002_003,";
                                        }
                                    }
                                }
                                if (impowerTypeValue.endsWith(",")) {
                                    impowerTypeValue = impowerTypeValue.substring(0, impowerTypeValue.length() - 1);
                                }

                                // comicThree is one digit, so this yields exactly one code, or ""
                                // for a digit outside 1 to 4.
                                if (!"".equals(CompanyComicActivity.this.comicThree)) {
                                    if (CompanyComicActivity.this.comicThree.equals("1")) {
                                        impowerNumValue = "A003_002_003_001";
                                    } else if (CompanyComicActivity.this.comicThree.equals("2")) {
                                        impowerNumValue = "A003_002_003_002";
                                    } else if (CompanyComicActivity.this.comicThree.equals("3")) {
                                        impowerNumValue = "A003_002_003_003";
                                    } else if (CompanyComicActivity.this.comicThree.equals("4")) {
                                        impowerNumValue = "A003_002_003_004";
                                    }
                                }
                                // comicFour is one digit mapped to one of three codes.
                                if (!"".equals(CompanyComicActivity.this.comicFour)) {
                                    if (CompanyComicActivity.this.comicFour.equals("1")) {
                                        jobNumValue = "A003_002_004_001";
                                    } else if (CompanyComicActivity.this.comicFour.equals("2")) {
                                        jobNumValue = "A003_002_004_002";
                                    } else if (CompanyComicActivity.this.comicFour.equals("3")) {
                                        jobNumValue = "A003_002_004_003";
                                    }
                                }
                                Log.i("选取数据前=============", propertyValue + "==" + impowerTypeValue + "==" + impowerNumValue + "==" + jobNumValue);

                                // Each extra is a code string; the first two may hold several
                                // codes joined by commas.
                                intent.putExtra("anime_property", propertyValue);
                                intent.putExtra("anime_impowerType", impowerTypeValue);
                                intent.putExtra("anime_impowerNum", impowerNumValue);
                                intent.putExtra("anime_jobNum", jobNumValue);
                                // Result code 101 is set before finish so the caller receives it
                                // together with the extras.
                                CompanyComicActivity.this.setResult(101, intent);

                                CompanyComicActivity.this.finish();
                                return;
                            }
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(CompanyComicActivity.this, CompanyComicActivity.this.getResources().getString(R.string.company_to_btn_submit), 0).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds row one's five multi-choice buttons and preselects each button whose number k appears
     * as "k;" in gsxzButton, appending that token to comicOne. Nothing is cleared first, so a
     * second call would add five more buttons and append the tokens again.
     */
    public void initGsxzButton(String gsxzButton) {
        List<String> gsxzDataList = new ArrayList<>();
        gsxzDataList.add(getResources().getString(R.string.my_compan_yczz));
        gsxzDataList.add(getResources().getString(R.string.my_compan_dmjxs));
        gsxzDataList.add(getResources().getString(R.string.my_compan_dmfxs));
        gsxzDataList.add(getResources().getString(R.string.my_compan_dmmf));
        gsxzDataList.add(getResources().getString(R.string.my_compan_dmmmf));
        for (int i = 0; i <= gsxzDataList.size() - 1; i++) {
            // Inflated with no parent, so the returned view is the layout root and is added to the
            // row as it is.
            View comicView = LayoutInflater.from(this).inflate(R.layout.company_botton, (ViewGroup) null);
            final TextView btn_comic = (TextView) comicView.findViewById(R.id.company_btn_text);
            btn_comic.setText(gsxzDataList.get(i));
            this.next_btn_line1.addView(comicView);
        }
        // height is the index of the last child, so the loop visits every button in the row.
        int height = this.next_btn_line1.getChildCount() - 1;
        for (int i2 = 0; i2 <= height; i2++) {
            // xzInt is the 1-based button number stored in comicOne. It is final so the listener
            // can capture it.
            final int xzInt = i2 + 1;
            // company_btn_text must be a Button for this cast; earlier it was set through
            // TextView, which Button extends.
            final Button btn_comic2 = (Button) this.next_btn_line1.getChildAt(i2).findViewById(R.id.company_btn_text);
            // a selected button is one that is not chosen
            btn_comic2.setSelected(true);
            // Empty input means no preselection, and every button keeps the unchosen flag set just
            // above.
            if (gsxzButton.equals("")) {
                btn_comic2.setSelected(true);
            } else if (gsxzButton.indexOf(xzInt + ";") != -1) {
                this.comicOne += xzInt + ";";
                btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                btn_comic2.setTextColor(getResources().getColor(R.color.colorBlueShen));
                btn_comic2.setSelected(false);
            }
            btn_comic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchosen button: its token is appended to comicOne, or removed if it is
                    // already there. The button then takes the chosen look and flag.
                    if (btn_comic2.isSelected()) {
                        if (CompanyComicActivity.this.comicOne.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", CompanyComicActivity.this.comicOne);
                            CompanyComicActivity.this.comicOne = CompanyComicActivity.this.comicOne.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", CompanyComicActivity.this.comicOne);
                        } else {
                            Log.i("2替换前====", CompanyComicActivity.this.comicOne);
                            CompanyComicActivity.this.comicOne += xzInt + ";";
                            Log.i("2不包含添加=====", CompanyComicActivity.this.comicOne);
                        }
                        btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                        btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.colorBlueShen));
                        btn_comic2.setSelected(false);
                        return;
                    }
                    // Chosen button: its token is removed from comicOne, and the button returns to
                    // the plain look and the unchosen flag.
                    if (CompanyComicActivity.this.comicOne.indexOf(xzInt + ";") != -1) {
                        Log.i("3替换前=====", xzInt + ";");
                        Log.i("3替换前====", CompanyComicActivity.this.comicOne);
                        CompanyComicActivity.this.comicOne = CompanyComicActivity.this.comicOne.replace(xzInt + ";", "");
                        Log.i("3包含替换后====", CompanyComicActivity.this.comicOne);
                    }
                    btn_comic2.setBackgroundResource(R.drawable.border_company_game);
                    btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.font_title));
                    btn_comic2.setSelected(true);
                }
            });
        }
        // Marks every button named in comicOne as chosen again, by index k-1. For example, "1;3;"
        // splits into "1" and "3" and touches children 0 and 2. parseInt relies on comicOne
        // holding only digit tokens at this point.
        if (!comicOne.equals("")) {
            String[] gsxzs2 = comicOne.split(";");
            for (int i3 = 0; i3 < gsxzs2.length; i3++) {
                final Button btn_comic3 = (Button) this.next_btn_line1.getChildAt(Integer.parseInt(gsxzs2[i3]) - 1).findViewById(R.id.company_btn_text);
                btn_comic3.setSelected(false);
            }
        }
    }

    /**
     * Same pattern as initGsxzButton for row two's three buttons, reading sqxsButton and writing
     * comicTwo.
     */
    public void initSqxsButton(String sqxsButton) {
        List<String> sqxsDataList = new ArrayList<>();
        sqxsDataList.add(getResources().getString(R.string.my_compan_djdl));
        sqxsDataList.add(getResources().getString(R.string.my_compan_zdl));
        sqxsDataList.add(getResources().getString(R.string.my_compan_ybdl));
        for (int i = 0; i <= sqxsDataList.size() - 1; i++) {
            View comicView = LayoutInflater.from(this).inflate(R.layout.company_botton, (ViewGroup) null);
            final TextView btn_comic = (TextView) comicView.findViewById(R.id.company_btn_text);
            btn_comic.setText(sqxsDataList.get(i));
            this.next_btn_line2.addView(comicView);
        }
        int height = this.next_btn_line2.getChildCount() - 1;
        for (int i2 = 0; i2 <= height; i2++) {
            final int xzInt = i2 + 1;
            final Button btn_comic2 = (Button) this.next_btn_line2.getChildAt(i2).findViewById(R.id.company_btn_text);
            btn_comic2.setSelected(true);
            if (sqxsButton.equals("")) {
                btn_comic2.setSelected(true);
            } else if (sqxsButton.indexOf(xzInt + ";") != -1) {
                this.comicTwo += xzInt + ";";
                btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                btn_comic2.setTextColor(getResources().getColor(R.color.colorBlueShen));
                btn_comic2.setSelected(false);
            }
            btn_comic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as row one: the selected flag means unchosen, and comicTwo gains
                    // or loses this button's token.
                    if (btn_comic2.isSelected()) {
                        if (CompanyComicActivity.this.comicTwo.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", CompanyComicActivity.this.comicTwo);
                            CompanyComicActivity.this.comicTwo = CompanyComicActivity.this.comicTwo.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", CompanyComicActivity.this.comicTwo);
                        } else {
                            Log.i("2替换前====", CompanyComicActivity.this.comicTwo);
                            CompanyComicActivity.this.comicTwo += xzInt + ";";
                            Log.i("2不包含添加=====", CompanyComicActivity.this.comicTwo);
                        }
                        btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                        btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.colorBlueShen));
                        btn_comic2.setSelected(false);
                        return;
                    }
                    if (CompanyComicActivity.this.comicTwo.indexOf(xzInt + ";") != -1) {
                        Log.i("3替换前=====", xzInt + ";");
                        Log.i("3替换前====", CompanyComicActivity.this.comicTwo);
                        CompanyComicActivity.this.comicTwo = CompanyComicActivity.this.comicTwo.replace(xzInt + ";", "");
                        Log.i("3包含替换后====", CompanyComicActivity.this.comicTwo);
                    }
                    btn_comic2.setBackgroundResource(R.drawable.border_company_game);
                    btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.font_title));
                    btn_comic2.setSelected(true);
                }
            });
        }
        if (!comicTwo.equals("")) {
            String[] gsxzs2 = comicTwo.split(";");
            for (int i3 = 0; i3 < gsxzs2.length; i3++) {
                // Child index is the token minus one; for example, token "2" marks the second
                // button.
                final Button btn_comic3 = (Button) this.next_btn_line2.getChildAt(Integer.parseInt(gsxzs2[i3]) - 1).findViewById(R.id.company_btn_text);
                btn_comic3.setSelected(false);
            }
        }
    }

    /**
     * Builds row three's four single-choice buttons. The selected flag is not used here; only the
     * look and comicThree record the pick.
     */
    public void initYsqnxButton(String ysqnxButton) {
        List<String> ysqnxDataList = new ArrayList<>();
        ysqnxDataList.add(getResources().getString(R.string.my_compan_1n));
        ysqnxDataList.add(getResources().getString(R.string.my_compan_2sn));
        ysqnxDataList.add(getResources().getString(R.string.my_compan_3sn));
        ysqnxDataList.add(getResources().getString(R.string.my_compan_5sn));
        for (int i = 0; i <= ysqnxDataList.size() - 1; i++) {
            View comicView = LayoutInflater.from(this).inflate(R.layout.company_botton, (ViewGroup) null);
            final TextView btn_comic = (TextView) comicView.findViewById(R.id.company_btn_text);
            btn_comic.setText(ysqnxDataList.get(i));
            this.next_btn_line3.addView(comicView);
        }
        int height = this.next_btn_line3.getChildCount() - 1;
        for (int i2 = 0; i2 <= height; i2++) {
            final int xzInt = i2 + 1;
            final Button btn_comic2 = (Button) this.next_btn_line3.getChildAt(i2).findViewById(R.id.company_btn_text);
            // ysqnxButton is "" or one digit from 1 to 4, so parseInt sees only a digit. The
            // button at index n-1 is preselected and comicThree is set to n; for example, "2"
            // highlights the second button and sets comicThree to "2".
            if (!"".equals(ysqnxButton) && Integer.valueOf(Integer.parseInt(ysqnxButton)).intValue() - 1 == i2) {
                this.comicThree = "" + xzInt;
                btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                btn_comic2.setTextColor(getResources().getColor(R.color.colorBlueShen));
            }
            btn_comic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click first resets every button in the row to the plain look, then
                    // highlights the clicked one, so at most one looks chosen. comicThree is set
                    // to the clicked number on every pass, always to the same value. Clicking the
                    // chosen button again keeps it chosen, so a pick cannot be cleared.
                    for (int j = 0; j <= CompanyComicActivity.this.next_btn_line3.getChildCount() - 1; j++) {
                        CompanyComicActivity.this.comicThree = "" + xzInt;
                        Log.i("comicThree====", CompanyComicActivity.this.comicThree);
                        CompanyComicActivity.this.next_btn_line3.getChildAt(j).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) CompanyComicActivity.this.next_btn_line3.getChildAt(j).findViewById(R.id.company_btn_text)).setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.font_title));
                    }
                    btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                    btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.colorBlueShen));
                }
            });
        }
    }

    /**
     * Same single-choice pattern as initYsqnxButton for row four's three buttons, writing
     * comicFour.
     */
    public void initCynxButton(String cynxButton) {
        List<String> cynxDataList = new ArrayList<>();
        cynxDataList.add(getResources().getString(R.string.my_compan_2n));
        cynxDataList.add(getResources().getString(R.string.my_compan_5n));
        cynxDataList.add(getResources().getString(R.string.my_compan_5ns));
        for (int i = 0; i <= cynxDataList.size() - 1; i++) {
            View comicView = LayoutInflater.from(this).inflate(R.layout.company_botton, (ViewGroup) null);
            final TextView btn_comic = (TextView) comicView.findViewById(R.id.company_btn_text);
            btn_comic.setText(cynxDataList.get(i));
            this.next_btn_line4.addView(comicView);
        }
        int height = this.next_btn_line4.getChildCount() - 1;
        for (int i2 = 0; i2 <= height; i2++) {
            final int xzInt = i2 + 1;
            final Button btn_comic2 = (Button) this.next_btn_line4.getChildAt(i2).findViewById(R.id.company_btn_text);
            // cynxButton is "" or "1" to "3". For example, "3" preselects the last button and sets
            // comicFour to "3".
            if (!"".equals(cynxButton) && Integer.valueOf(Integer.parseInt(cynxButton)).intValue() - 1 == i2) {
                this.comicFour = "" + xzInt;
                btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                btn_comic2.setTextColor(getResources().getColor(R.color.colorBlueShen));
            }
            btn_comic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets all three buttons to the plain look, then highlights the clicked one,
                    // leaving comicFour as its number.
                    for (int j = 0; j <= CompanyComicActivity.this.next_btn_line4.getChildCount() - 1; j++) {
                        CompanyComicActivity.this.comicFour = "" + xzInt;
                        Log.i("comicFour====", CompanyComicActivity.this.comicFour);
                        CompanyComicActivity.this.next_btn_line4.getChildAt(j).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) CompanyComicActivity.this.next_btn_line4.getChildAt(j).findViewById(R.id.company_btn_text)).setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.font_title));
                    }
                    btn_comic2.setBackgroundResource(R.drawable.border_company_click);
                    btn_comic2.setTextColor(CompanyComicActivity.this.getResources().getColor(R.color.colorBlueShen));
                }
            });
        }
    }

    /**
     * Returns str keeping only the first occurrence of each character, in order. A character is
     * kept when its first index equals i; the index1 == index2 case always satisfies that as well.
     * Example: "1;2;1;" gives "1;2", and "" gives "". Each position rescans the string with
     * indexOf and lastIndexOf, so the cost grows with the square of the length.
     */
    public static String removeRepeatChar(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c_temp = str.charAt(i);
            int index1 = str.indexOf(c_temp);
            int index2 = str.lastIndexOf(c_temp);
            if (index1 == index2 || index1 == i) {
                sb.append(c_temp);
            }
        }
        return sb.toString();
    }
}
