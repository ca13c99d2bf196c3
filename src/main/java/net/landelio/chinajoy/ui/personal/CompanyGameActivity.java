/*
 * Lets the user pick a company's game profile from five rows of toggle buttons, preloads the rows
 * from the server, and hands the picks back to the calling activity. onCreate binds the five
 * WordWrapView rows and starts GameTask, which posts type=Game to the goal endpoint. On a 200
 * reply, onPostExecute turns each comma-separated server code list into a local index list such as
 * "2;5;" and passes it to one init method per row. Each init method inflates its row's buttons,
 * highlights the preloaded ones and records them in the matching game* field, which click
 * listeners then keep in step. The submit listener is installed only after a 200 reply; it maps
 * the five index lists back to server codes and returns them with setResult(100).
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

/**
 * For the multi-choice rows the selected flag is inverted: isSelected() true means the option is
 * not chosen, and false means chosen. Submit reads the game* strings, not the view state, so the
 * two must be changed together.
 */
public class CompanyGameActivity extends LanguageBaseActivity {
    private ImageView back_login;
    private Button btn_game_submit;
    /**
     * Written on the worker thread by doInBackground; onPostExecute parses its own local copy from
     * the returned string instead of reading this field.
     */
    private JSONObject jsonObject;
    /**
     * Rows 1 to 5 hold, in order, the buttons for property, run, clientSideType, degree and
     * jobNum.
     */
    private WordWrapView next_btn_line2, next_btn_line3, next_btn_line4;
    private WordWrapView next_btn_line1;
    private WordWrapView next_btn_line5;
    /**
     * gameOnes to gameFour hold the chosen option indices of rows 1 to 4 as "n;" tokens in the
     * order they were added, for example "2;5;"; gameFive holds a single digit with no semicolon,
     * or "" when nothing is chosen.
     */
    private String gameOnes = "";
    private String gameTwos = "";
    private String gameThree = "";
    private String gameFour = "";
    private String gameFive = "";

    /**
     * Only binds views and starts the load; the rows stay empty and submit has no listener until
     * GameTask succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_game);
        // Row 1 uses the id next_btn_line without a digit, while rows 2 to 5 carry their number.
        next_btn_line1 = findViewById(R.id.next_btn_line);
        next_btn_line2 = findViewById(R.id.next_btn_line2);
        next_btn_line3 = findViewById(R.id.next_btn_line3);
        next_btn_line4 = findViewById(R.id.next_btn_line4);
        next_btn_line5 = findViewById(R.id.next_btn_line5);
        //----------初始化数据--------
        GameTask gameTask = new GameTask();
        // onPostExecute runs on the main thread, so it cannot run before onCreate returns; the
        // buttons looked up below are therefore assigned before the task touches btn_game_submit.
        gameTask.execute();
        back_login = findViewById(R.id.back_login);
        btn_game_submit = findViewById(R.id.btn_game_submit);
        // Closing here calls no setResult, so the caller receives the platform default
        // RESULT_CANCELED with no data.
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //----------------------游戏详细信息------------------
    public class GameTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread. It posts the single form field type=Game and keeps the parsed
         * reply in the jsonObject field. Any exception from the call returns the literal "err",
         * which onPostExecute cannot parse as JSON, so the rows are never built and submit gets no
         * listener.
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                OkHttpUtil okhttp = OkHttpUtil.getInstance();
                Map<String, String> map = new HashMap<>();
                map.put("type", "Game");
                jsonObject = okhttp.postData("https://api.example/user/company/android/goal", map);
                System.out.println("jsonObject========" + jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            // The reply is passed on as text and parsed again on the main thread in onPostExecute.
            return jsonObject.toString();
        }


        /**
         * Parses the result into a fresh local JSONObject that shadows the field. Nothing is built
         * unless code is 200. In that case it decodes the five data fields, builds all five rows,
         * then wires submit. A JSONException, including one for an unparsable result or an absent
         * key, is only printed.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.i("加载游戏详细信息数据=============",result);
        try{     JSONObject jsonObject=new JSONObject(result);
            // get throws JSONException for an absent key, so a reply without code goes straight to
            // the catch below.
            int code = (Integer) jsonObject.get("code");
            if (jsonObject.get("code") != null) {
                //数据加载成功
                if (code == 200) {
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    // optString yields "" for an absent key, and the empty check then skips the
                    // loop. Example: "A003_001_001_002,A003_001_001_005" becomes companyQx "2;5;".
                    // A code outside the five known ones adds nothing.
                    String property = data.optString("property");
                    //公司性质
                    String companyQx="";
                    if (!"".equals(property)) {
                        String str[] = property.split(",");
                        for (int i = 0; i < str.length; i++) {
                            String index = str[i];
                            if (index.equals("A003_001_001_001")) {
                                companyQx +="1;";                        }
                            if (index.equals("A003_001_001_002")) {
                                companyQx +="2;";                        }
                            if (index.equals("A003_001_001_003")) {
                                companyQx +="3;";                        }
                            if (index.equals("A003_001_001_004")) {
                                companyQx +="4;";                        }
                            if (index.equals("A003_001_001_005")) {
                                companyQx +="5;";                        }
                        }
                    }
                    // Same decoding for run, with the four codes A003_001_002_001 to _004 becoming
                    // indices 1 to 4.
                    String run = data.optString("run");
                    String yyfsStr="";
                    if (!"".equals(run)) {
                        String yyfs[] = run.split(",");
                        for (int i = 0; i < yyfs.length; i++) {
                            String index = yyfs[i];
                            if (index.equals("A003_001_002_001")) {
                                yyfsStr +="1;";                        }
                            if (index.equals("A003_001_002_002")) {
                                yyfsStr +="2;";                        }
                            if (index.equals("A003_001_002_003")) {
                                yyfsStr +="3;";                        }
                            if (index.equals("A003_001_002_004")) {
                                yyfsStr +="4;";                        }
                        }
                    }
                    // clientSideType uses the four codes A003_001_003_001 to _004, which become
                    // indices 1 to 4.
                    String clientSideType = data.optString("clientSideType");
                    String KhdlxStr="";
                    if (!"".equals(clientSideType)) {
                        String khdlx[] = clientSideType.split(",");
                        for (int i = 0; i < khdlx.length; i++) {
                            String index = khdlx[i];
                            if (index.equals("A003_001_003_001")) {
                                KhdlxStr +="1;";                        }
                            if (index.equals("A003_001_003_002")) {
                                KhdlxStr +="2;";                        }
                            if (index.equals("A003_001_003_003")) {
                                KhdlxStr +="3;";                        }
                            if (index.equals("A003_001_003_004")) {
                                KhdlxStr +="4;";                        }
                        }
                    }
                    // degree uses the five codes A003_001_004_001 to _005, which become indices 1
                    // to 5.
                    String degree = data.optString("degree");
                    String KfjdStr="";
                    if (!"".equals(degree)) {
                        String kfjd[] = degree.split(",");
                        for (int i = 0; i < kfjd.length; i++) {
                            String index = kfjd[i];
                            if (index.equals("A003_001_004_001")) {
                                KfjdStr +="1;";                        }
                            if (index.equals("A003_001_004_002")) {
                                KfjdStr +="2;";                        }
                            if (index.equals("A003_001_004_003")) {
                                KfjdStr +="3;";                        }
                            if (index.equals("A003_001_004_004")) {
                                KfjdStr +="4;";                        }
                            if (index.equals("A003_001_004_005")) {
                                KfjdStr +="5;";                        }
                        }
                    }
                    // jobNum is one code, not a list. A003_001_005_00n becomes "n" with no
                    // trailing semicolon, which is the form initCynxButton parses with
                    // Integer.parseInt. An unknown code leaves "".
                    String jobNum = data.optString("jobNum");
                    String CynxStr="";
                    if (!"".equals(jobNum)) {
                        if (jobNum.equals("A003_001_005_001")) {
                            CynxStr="1";                        }
                        if (jobNum.equals("A003_001_005_002")) {
                            CynxStr="2";                        }
                        if (jobNum.equals("A003_001_005_003")) {
                            CynxStr="3";                        }
                    }
                    //公司性质
                    initGsxzButton(companyQx);
                    //游戏运营方式
                    initYyfsButton(yyfsStr);
                    //游戏可适配客户端类型
                    initKhdlxButton(KhdlxStr);
                    //游戏开发阶段
                    initKfjdButton(KfjdStr);
                    //产业链年限
                    initCynxButton(CynxStr);
                    //保存数据
                    btn_game_submit.setOnClickListener(new View.OnClickListener() {
                        // Submit needs at least one choice in every row. Otherwise it shows the
                        // company_to_btn_submit toast and the screen stays open.
                        @Override
                        public void onClick(View v) {
                            Log.i("选取数据前=============",gameOnes+"=="+gameTwos+"=="+gameThree+"=="+gameFour+"=="+gameFive);
                            if (!"".equals(gameOnes) && !"".equals(gameTwos) && !"".equals(gameThree) && !"".equals(gameFour) && !"".equals(gameFive)) {
                                Intent intent = new Intent();
                                 // Reverses the load mapping. Each index "1" to "5" becomes its
                                 // A003_001_001 code plus a comma, and the order in which options
                                 // were picked is kept. Example: gameOnes "5;2;" gives
                                 // "A003_001_001_005,A003_001_001_002," before the trim.
                                 String game_Net_Ones = "";
                                if (!"".equals(gameOnes)) {
                                    if (gameOnes.length() > 0) {
                                        // split(";") drops the trailing empty string, so "5;2;"
                                        // yields just ["5","2"].
                                        String Twos[] = gameOnes.split(";");
                                        for (int i = 0; i < Twos.length; i++) {
                                            String index = Twos[i];
                                            if (index.equals("1")) {
                                                game_Net_Ones +="A003_001_001_001,";                        }
                                            if (index.equals("2")) {
                                                game_Net_Ones +="A003_001_001_002,";                        }
                                            if (index.equals("3")) {
                                                game_Net_Ones +="A003_001_001_003,";                        }
                                            if (index.equals("4")) {
                                                game_Net_Ones +="A003_001_001_004,";                        }
                                            if (index.equals("5")) {
                                                game_Net_Ones +="A003_001_001_005,";                        }
                                        }
                                    }
                                }
                                // Removes the last comma. The length guard covers the case where
                                // no token matched a known index and nothing was appended.
                                if(game_Net_Ones.length()>0){
                                    game_Net_Ones=game_Net_Ones.substring(0,game_Net_Ones.length()-1);
                                }
                                // Row 2 tokens 1 to 4 become A003_001_002 codes, joined by commas
                                // in the same way.
                                String game_Net_ServerText = "";
                                if (!"".equals(gameTwos)) {
                                    if (gameTwos.length() > 0) {
                                        String Twos[] = gameTwos.split(";");
                                        for (int i = 0; i < Twos.length; i++) {
                                            String index = Twos[i];
                                            if (index.equals("1")) {
                                                game_Net_ServerText +="A003_001_002_001,";                        }
                                            if (index.equals("2")) {
                                                game_Net_ServerText +="A003_001_002_002,";                        }
                                            if (index.equals("3")) {
                                                game_Net_ServerText +="A003_001_002_003,";                        }
                                            if (index.equals("4")) {
                                                game_Net_ServerText +="A003_001_002_004,";                        }
                                        }
                                    }
                                }
                                if(game_Net_ServerText.length()>0){
                                    game_Net_ServerText=game_Net_ServerText.substring(0,game_Net_ServerText.length()-1);
                                }
                                // Row 3 tokens 1 to 4 become A003_001_003 codes.
                                String game_Net_Three = "";
                                if (!"".equals(gameThree)) {
                                    if (gameThree.length() > 0) {
                                        String Threes[] = gameThree.split(";");
                                        for (int i = 0; i < Threes.length; i++) {
                                            String index = Threes[i];
                                            if (index.equals("1")) {
                                                game_Net_Three +="A003_001_003_001,";                        }
                                            if (index.equals("2")) {
                                                game_Net_Three +="A003_001_003_002,";                        }
                                            if (index.equals("3")) {
                                                game_Net_Three +="A003_001_003_003,";                        }
                                            if (index.equals("4")) {
                                                game_Net_Three +="A003_001_003_004,";                        }
                                        }
                                    }
                                }
                                if(game_Net_Three.length()>0){
                                    game_Net_Three=game_Net_Three.substring(0,game_Net_Three.length()-1);
                                }
                                // Row 4 tokens 1 to 5 become A003_001_004 codes.
                                String game_Net_Four = "";
                                if (!"".equals(gameFour)) {
                                    if (gameFour.length() > 0) {
                                        String Fours[] = gameFour.split(";");
                                        for (int i = 0; i < Fours.length; i++) {
                                            String index = Fours[i];
                                            if (index.equals("1")) {
                                                game_Net_Four +="A003_001_004_001,";                        }
                                            if (index.equals("2")) {
                                                game_Net_Four +="A003_001_004_002,";                        }
                                            if (index.equals("3")) {
                                                game_Net_Four +="A003_001_004_003,";                        }
                                            if (index.equals("4")) {
                                                game_Net_Four +="A003_001_004_004,";                        }
                                            if (index.equals("5")) {
                                                game_Net_Four +="A003_001_004_005,";                        }
                                        }
                                    }
                                }
                                if(game_Net_Four.length()>0){
                                    game_Net_Four=game_Net_Four.substring(0,game_Net_Four.length()-1);
                                }
                                // Row 5 holds one digit, so exactly one code is produced and there
                                // is no comma to trim.
                                String game_Net_Five = "";
                                if (!"".equals(gameFive)) {
                                    if (gameFive.equals("1")) {
                                        game_Net_Five +="A003_001_005_001";                        }
                                    if (gameFive.equals("2")) {
                                        game_Net_Five +="A003_001_005_002";                        }
                                    if (gameFive.equals("3")) {
                                        game_Net_Five +="A003_001_005_003";                        }
                                }
                                Log.i("选取数据后=============",game_Net_Ones+"=="+game_Net_ServerText+"=="+game_Net_Three+"=="+game_Net_Four+"=="+game_Net_Five);
                                // The extra keys repeat the server field names with a game_
                                // prefix, and each value is a comma-separated code list in the
                                // same format the load step read.
                                intent.putExtra("game_property", game_Net_Ones);
                                intent.putExtra("game_run", game_Net_ServerText);
                                intent.putExtra("game_clientSideType", game_Net_Three);
                                intent.putExtra("game_degree", game_Net_Four);
                                intent.putExtra("game_jobNum", game_Net_Five);
                                // Result code 100 carries the five extras back to the caller, and
                                // then the screen closes.
                                setResult(100, intent);
                                CompanyGameActivity.this.finish();
                            } else {
                                Toast.makeText(CompanyGameActivity.this, getResources().getString(R.string.company_to_btn_submit), Toast.LENGTH_SHORT).show();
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

    //--------------公司性质------------------//
    public void initGsxzButton(String gsxz) {
        // Builds row 1 with five options, numbered 1 to 5 in list order, and preloads it from
        // gsxz, a string such as "1;3;". Every button starts in the unchosen state, isSelected()
        // true. A preloaded index is appended to gameOnes, given the border_company_click style
        // and set to false. The indexOf match on "n;" works because every index is a single digit.
        List<String> list_btn = new ArrayList<>();
        list_btn.add(getResources().getString(R.string.my_compan_yys));
        list_btn.add(getResources().getString(R.string.my_compan_yyyfs));
        list_btn.add(getResources().getString(R.string.my_compan_yyjxs));
        list_btn.add(getResources().getString(R.string.my_compan_yymf));
        list_btn.add(getResources().getString(R.string.my_compan_yxmf));

        for (int i = 0; i <= list_btn.size() - 1; i++) {
            // Each inflated company_botton view is added as one child of the row, so child i holds
            // option i+1.
            View layoutView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            TextView text = layoutView.findViewById(R.id.company_btn_text);
            text.setText(list_btn.get(i));
            next_btn_line1.addView(layoutView);
        }

        for (int i = 0; i <= next_btn_line1.getChildCount() - 1; i++) {
            int intVale = i + 1;
            // The company_btn_text view is used as a Button here, and the same view also received
            // its label from the loop above.
            final Button btn = next_btn_line1.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            if (gsxz.equals("")) {
                btn.setSelected(true);
            } else {
                if (gsxz.indexOf(intVale + ";") != -1) {
                    gameOnes += intVale + ";";
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                    btn.setSelected(false);
                }
            }
            //设置选中的值

            final int xzInt = i + 1;
            // Toggles one option. From the unchosen state it adds "n;" to gameOnes, or removes it
            // if it is already there, and applies the chosen style. From the chosen state it
            // removes "n;" and restores border_company_game. Example: with gameOnes "2;", tapping
            // unchosen option 4 gives "2;4;", and tapping it again gives "2;".
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn.isSelected()) {
                        //选中
                        if (gameOnes.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameOnes);
                            // replace removes every occurrence of the token, so a duplicated index
                            // would be cleared in one step.
                            gameOnes = gameOnes.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameOnes);
                        } else {
                            Log.i("2替换前====", gameOnes);
                            gameOnes += xzInt + ";";
                            Log.i("2不包含添加=====", gameOnes);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        //未选中
                        if (gameOnes.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", gameOnes);
                            gameOnes = gameOnes.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", gameOnes);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }
                }
            });

        }
        // Marks each recorded index as chosen a second time. This needs gameOnes to hold only
        // tokens 1 to 5: other text makes parseInt throw, and an index outside the row makes
        // getChildAt return null.
        if(!gameOnes.equals("")){
            String str[] = gameOnes.split(";");
            for(int i=0;i<str.length;i++){
                String index=str[i];
                Button btn_init=next_btn_line1.getChildAt(Integer.parseInt(index) - 1).findViewById(R.id.company_btn_text);
                btn_init.setSelected(false);
            }
        }
    }

    //--------------游戏运营方式------------------//
    public void initYyfsButton(String game_run) {
        // Builds row 2 on the same scheme as row 1, with four options and the state kept in
        // gameTwos. game_run is the "n;" list decoded from run.
        List<String> list_btn = new ArrayList<>();
        list_btn.add(getResources().getString(R.string.my_compan_dxwlyx));
        list_btn.add(getResources().getString(R.string.my_compan_wyyx));
        list_btn.add(getResources().getString(R.string.my_compan_djyx));
        list_btn.add(getResources().getString(R.string.my_compan_ydzdyx));
        for (int i = 0; i <= list_btn.size() - 1; i++) {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            TextView text = layoutView.findViewById(R.id.company_btn_text);
            text.setText(list_btn.get(i));
            next_btn_line2.addView(layoutView);
        }
        for (int i = 0; i <= next_btn_line2.getChildCount() - 1; i++) {
            int intVale = i + 1;
            final Button btn = next_btn_line2.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            if (game_run.equals("")) {
                btn.setSelected(true);
            } else {
                if (game_run.indexOf(intVale + ";") != -1) {
                    gameTwos += intVale + ";";
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                    btn.setSelected(false);
                }
            }
            //设置选中的值
            final int xzInt = i + 1;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn.isSelected()) {
                        //选中
                        if (gameTwos.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameTwos);
                            gameTwos = gameTwos.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameTwos);
                        } else {
                            Log.i("2替换前====", gameTwos);
                            gameTwos += xzInt + ";";
                            Log.i("2不包含添加=====", gameTwos);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        //未选中
                        if (gameTwos.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", gameTwos);
                            gameTwos = gameTwos.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", gameTwos);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }
                }
            });

        }
        if(!gameTwos.equals("")){
            String str[] = gameTwos.split(";");
            for(int i=0;i<str.length;i++){
                String index=str[i];
                // Relies on gameTwos holding only tokens 1 to 4, which the preload above
                // guarantees because it adds only indices of existing buttons.
                Button btn_init=next_btn_line2.getChildAt(Integer.parseInt(index) - 1).findViewById(R.id.company_btn_text);
                btn_init.setSelected(false);
            }
        }
    }

    //--------------游戏可适配的客户端类型------------------//
    public void initKhdlxButton(String kfjd) {
        // Builds row 3 on the same scheme, with four options and the state kept in gameThree. The
        // parameter carries the list decoded from clientSideType.
        List<String> list_btn = new ArrayList<>();
        list_btn.add(getResources().getString(R.string.my_compan_wd));
        list_btn.add(getResources().getString(R.string.my_compan_2dkhd));
        list_btn.add(getResources().getString(R.string.my_compan_3dkhd));
        list_btn.add(getResources().getString(R.string.my_compan_wed));
        for (int i = 0; i <= list_btn.size() - 1; i++) {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            TextView text = layoutView.findViewById(R.id.company_btn_text);
            text.setText(list_btn.get(i));
            next_btn_line3.addView(layoutView);
        }
        for (int i = 0; i <= next_btn_line3.getChildCount() - 1; i++) {
            //设置选中的值
            int intVale = i + 1;
            final Button btn = next_btn_line3.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            if (kfjd.equals("")) {
                btn.setSelected(true);
            } else {
                if (kfjd.indexOf(intVale + ";") != -1) {
                    gameThree += intVale + ";";
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                    btn.setSelected(false);
                }
            }

            final int xzInt = i + 1;
            // The same toggle as row 1, applied to gameThree: the unchosen state adds or removes
            // the token, and the chosen state removes it.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn.isSelected()) {
                        //选中
                        if (gameThree.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameThree);
                            gameThree = gameThree.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameThree);
                        } else {
                            Log.i("2替换前====", gameThree);
                            gameThree += xzInt + ";";
                            Log.i("2不包含添加=====", gameThree);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        //未选中
                        if (gameThree.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", gameThree);
                            gameThree = gameThree.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", gameThree);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);

                    }
                }
            });

        }
        if(!gameThree.equals("")){
            String str[] = gameThree.split(";");
            for(int i=0;i<str.length;i++){
                String index=str[i];
                Button btn_init=next_btn_line3.getChildAt(Integer.parseInt(index) - 1).findViewById(R.id.company_btn_text);
                btn_init.setSelected(false);
            }
        }
    }

    //--------------游戏开发阶段------------------//
    public void initKfjdButton(String kfjd) {
        // Builds row 4 on the same scheme, with five options and the state kept in gameFour.
        // Unlike rows 1 to 3, no pass after the loop re-marks the chosen buttons; they are marked
        // only inside the loop.
        List<String> list_btn = new ArrayList<>();
        list_btn.add(getResources().getString(R.string.my_compan_gnsj));
        list_btn.add(getResources().getString(R.string.my_compan_sp));
        list_btn.add(getResources().getString(R.string.my_compan_yxsw));
        list_btn.add(getResources().getString(R.string.my_compan_csb));
        list_btn.add(getResources().getString(R.string.my_compan_yxcp));
        for (int i = 0; i <= list_btn.size() - 1; i++) {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            TextView text = layoutView.findViewById(R.id.company_btn_text);
            text.setText(list_btn.get(i));
            next_btn_line4.addView(layoutView);
        }
        for (int i = 0; i <= next_btn_line4.getChildCount() - 1; i++) {
            int intVale = i + 1;
            final Button btn = next_btn_line4.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            if (kfjd.equals("")) {
                btn.setSelected(true);
            } else {
                if (kfjd.indexOf(intVale + ";") != -1) {
                    gameFour += intVale + ";";
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                    btn.setSelected(false);
                }
            }
            //设置选中的值

            final int xzInt = i + 1;
            // The same toggle as row 1, applied to gameFour.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btn.isSelected()) {
                        //选中
                        if (gameFour.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameFour);
                            gameFour = gameFour.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameFour);
                        } else {
                            Log.i("2替换前====", gameFour);
                            gameFour += xzInt + ";";
                            Log.i("2不包含添加=====", gameFour);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        //未选中
                        if (gameFour.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", gameFour);
                            gameFour = gameFour.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", gameFour);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);

                    }
                }
            });

        }
    }

    /**
     * Builds row 5 as a single choice with three options. gy is "" or one digit from "1" to "3".
     * The selected flag is not used here; only the style shows the choice, and gameFive holds the
     * chosen digit.
     */
    public void initCynxButton(String gy) {
        List<String> list_btn = new ArrayList<>();
        list_btn.add(getResources().getString(R.string.my_compan_2n));
        list_btn.add(getResources().getString(R.string.my_compan_5n));
        list_btn.add(getResources().getString(R.string.my_compan_5ns));
        for (int i = 0; i <= list_btn.size() - 1; i++) {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            TextView text_btn = layoutView.findViewById(R.id.company_btn_text);
            text_btn.setText(list_btn.get(i));
            next_btn_line5.addView(layoutView);
        }
        for (int i = 0; i <= next_btn_line5.getChildCount() - 1; i++) {
            int intVale = i + 1;
            final Button btn = next_btn_line5.getChildAt(i).findViewById(R.id.company_btn_text);
            if(!"".equals(gy)){
                // Example: gy "2" matches i = 1, so the second button is highlighted and gameFive
                // becomes "2". A gy that is not digits would make parseInt throw
                // NumberFormatException, but onPostExecute passes only "" or "1" to "3".
                if (Integer.valueOf(Integer.parseInt(gy)).intValue()-1 == i) {
                    gameFive = "" + intVale;
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                }
            }
            final int xzInt = i + 1;
            // Resets every button in row 5 to the unchosen style, then highlights the tapped one.
            // gameFive is set to this button's index on each loop pass, always to the same value.
            // Tapping the chosen button keeps it chosen, so once set, gameFive never returns to
            // "".
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j <= next_btn_line5.getChildCount() - 1; j++) {
                        gameFive = xzInt + "";
                        Log.i("gameFive====", gameFive);
                        next_btn_line5.getChildAt(j).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        Button text = next_btn_line5.getChildAt(j).findViewById(R.id.company_btn_text);
                        text.setTextColor(getResources().getColor(R.color.font_title));
                    }
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                }
            });

        }
    }
}
