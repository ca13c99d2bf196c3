/*
 * Lets the user pick company attributes under one of three categories (game, comic, other) and
 * hands them back to the calling activity as comma-joined codes. onCreate finds the views, wires
 * three tab buttons that decide which content panel is visible, and calls eleven init methods.
 * Each init method inflates one option button per label into a WordWrapView row and attaches click
 * handlers. Those handlers record choices in fields: multi-choice rows add or remove "n;" tokens
 * in a string (or entries in oneList), and single-choice rows overwrite a one-digit string. On
 * submit, the tokens become codes, every category except the selected tab is blanked, and the
 * result is returned with setResult before the activity finishes.
 */
package net.landelio.chinajoy.ui.nav;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.WordWrapView;

import org.json.JSONObject;

/**
 * 企业性质选择
 */
public class NegTionTypeActivity extends LanguageBaseActivity {

    /**
     * Rows that receive the inflated option buttons of the game panel. A button's 1-based position
     * in its row is the number stored in the matching selection field.
     */
    private WordWrapView game_one_lin; // 游戏 公司性质
    private WordWrapView game_two_lin; // 游戏 运营方式
    private WordWrapView game_three_lin; // 游戏 客户端类型
    private WordWrapView game_four_lin; // 游戏 开发阶段
    private WordWrapView game_five_lin; // 游戏 从业年限
    /**
     * Chosen game company-nature options, kept as 1-based button indexes that each end in ";", in
     * click order. Example: clicking buttons 2 and then 4 gives "2;4;". An empty string means
     * nothing is chosen, and submit then sends "" for this group.
     */
    private String gameOnes = ""; // 游戏公司性质
    private String gameTwos = ""; // 游戏运营方式
    private String gameThree = ""; // 游戏客户端类型
    /**
     * gameFour uses the same "n;" token form as gameOnes. gameFive, on the next line, holds a
     * single digit because its row allows only one choice.
     */
    private String gameFour = ""; // 游戏开发阶段
    private String gameFive = ""; // 游戏从业年限
    private ImageView back_login; // 返回键
    private Button neg_tion_submint; // 提交按钮
    /**
     * Tab buttons for the three categories. The click handlers keep exactly one of them with
     * isSelected() true, and the submit handler reads that flag to decide which category's values
     * to keep.
     */
    private Button game_btn_select; // 游戏
    private Button comic_btn_select; // 动漫
    private Button other_btn_select; // 其他
    /**
     * Panels that belong to the game and comic tabs. Only the panel of the selected tab is
     * VISIBLE; the other panels are GONE.
     */
    private LinearLayout games_content; // 游戏要隐藏的部分
    private LinearLayout comics_content; // 动漫要隐藏的部分
    /**
     * comicOne and comicTwo hold "n;" tokens like gameOnes. comicThree and comicFour hold one
     * digit each, written by single-choice rows.
     */
    private String comicOne = ""; // 动漫企业属性
    private String comicTwo = ""; // 动漫授权方式
    private String comicThree = ""; // 动漫授权年限
    private String comicFour = ""; // 动漫从业年限
    private String otherOne = ""; // 其他 企业属性
    /**
     * Single digit of the chosen years-in-business option in the other panel, or "" until a button
     * is clicked.
     */
    private String otherTwo = ""; // 其他 从业年限
    private JSONObject jsonObject;
    private WordWrapView comic_one_lin;
    private WordWrapView comic_two_lin;
    private WordWrapView comic_three_lin;
    private WordWrapView comic_four_lin;
    private LinearLayout others_content;
    private WordWrapView other_one_lin;
    private WordWrapView other_two_lin;
    /**
     * Chosen "other" attribute indexes, stored as strings such as "3" or "12". Unlike an "n;"
     * string, a list compares whole entries, so "1" is never matched inside "11". The submit
     * handler joins it back into "n;" form.
     */
    ArrayList<String> oneList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_neg_tion_type);

        game_one_lin = (WordWrapView) findViewById(R.id.game_one_lin);// 公司性质
        game_two_lin = (WordWrapView) findViewById(R.id.game_two_lin);// 运营方式
        game_three_lin = (WordWrapView) findViewById(R.id.game_three_lin);// 客户端类型
        game_four_lin = (WordWrapView) findViewById(R.id.game_four_lin);//开发阶段
        game_five_lin = (WordWrapView) findViewById(R.id.game_five_lin);//从业年限


        back_login = (ImageView) findViewById(R.id.back_login);
        neg_tion_submint = (Button) findViewById(R.id.neg_tion_submint);
        game_btn_select = (Button) findViewById(R.id.game_btn_select);
        comic_btn_select = (Button) findViewById(R.id.comic_btn_select);
        other_btn_select = (Button) findViewById(R.id.other_btn_select);
        games_content = (LinearLayout) findViewById(R.id.games_content);
        comics_content = (LinearLayout) findViewById(R.id.comics_content);
        // Only the game panel starts visible, which matches the game tab being marked selected a
        // few lines below.
        comics_content.setVisibility(View.GONE);

        comic_one_lin = (WordWrapView) findViewById(R.id.comic_one_lin);
        comic_two_lin = (WordWrapView) findViewById(R.id.comic_two_lin);
        comic_three_lin = (WordWrapView) findViewById(R.id.comic_three_lin);
        comic_four_lin = (WordWrapView) findViewById(R.id.comic_four_lin);

        others_content = (LinearLayout) findViewById(R.id.others_content);
        other_one_lin = (WordWrapView) findViewById(R.id.other_one_lin);
        other_two_lin = (WordWrapView) findViewById(R.id.other_two_lin);
        // The other panel also starts hidden, so at start the game panel is the only visible one.
        others_content.setVisibility(View.GONE);

//========================================== 游戏动漫其他按钮 =============================================================================
        game_btn_select.setSelected(true);
        // The game tab starts as the selected tab. Without this, no tab would be selected at
        // submit and none of the blanking blocks would run.
        game_btn_select.setTextColor(getResources().getColor(R.color.font_title));
        // Each tab handler marks its own tab selected, clears the other two, recolors all three
        // and shows only its own panel. Switching tabs does not clear choices already stored in
        // fields. Those stay until submit, which discards the values of the tabs that are not
        // selected.
        game_btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game_btn_select.setSelected(true);
                comic_btn_select.setSelected(false);
                other_btn_select.setSelected(false);
                game_btn_select.setTextColor(getResources().getColor(R.color.font_title));
                comic_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                other_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                games_content.setVisibility(View.VISIBLE);
                comics_content.setVisibility(View.GONE);
                others_content.setVisibility(View.GONE);
            }
        });
        // Comic tab: the same three steps as the game tab, with the comic button and panel as the
        // active pair.
        comic_btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comic_btn_select.setTextColor(getResources().getColor(R.color.font_title));
                game_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                other_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                game_btn_select.setSelected(false);
                comic_btn_select.setSelected(true);
                other_btn_select.setSelected(false);
                comics_content.setVisibility(View.VISIBLE);
                games_content.setVisibility(View.GONE);
                others_content.setVisibility(View.GONE);


            }
        });
        // Other tab: the same pattern, with the other button and panel as the active pair.
        other_btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other_btn_select.setTextColor(getResources().getColor(R.color.font_title));
                game_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                comic_btn_select.setTextColor(getResources().getColor(R.color.colorBlak));
                game_btn_select.setSelected(false);
                comic_btn_select.setSelected(false);
                other_btn_select.setSelected(true);
                others_content.setVisibility(View.VISIBLE);
                games_content.setVisibility(View.GONE);
                comics_content.setVisibility(View.GONE);


            }
        });
        //========================================= 游戏==========================================================================================
        initGsxzButton();// 0
        // Each init call adds its buttons to its own row, so the order between rows does not
        // matter. They must run after the findViewById calls above. Calling one a second time
        // would append another set of buttons numbered after the first set.
        initYyfsButton();// 1
        initKhdlxButton();// 2
        initKfjdButton();// 3
        initCynxButton();// 4
        //========================================= 动漫==========================================================================================
        initGsxzButton2();// 0
        initSqxsButton2();// 1
        initYsqnxButton2();// 2
        initCynxButton2();// 3
        //========================================= 其他==========================================================================================
        initGsxzButton3();// 0
        // Other category: one multi-choice row backed by oneList and one single-choice row backed
        // by otherTwo.
        initCynxButton3();// 1


        // Submit: converts every stored token to its code, joins multi-choice groups with commas,
        // blanks the categories whose tab is not selected, puts all eleven values in the result
        // intent and finishes the activity.
        neg_tion_submint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the raw token strings before conversion, which helps when comparing them
                // with the codes logged after.
                Log.i("选取数据前=============", gameOnes + "==" + gameTwos + "==" + gameThree + "==" + gameFour + "==" + gameFive + "");

                // An intent with no target, used only to carry the result extras back to the
                // caller.
                Intent intent = new Intent();

                //  游戏  公司性质
                String gameProperty = "";
                // game_property receives the final comma-joined codes. It stays "" when no token
                // maps to a code.
                String game_property = "";
                if (!"".equals(gameOnes)) {
                    if (gameOnes.length() > 0) {
                        // String.split drops trailing empty strings, so "2;4;" splits into
                        // ["2","4"] with no empty last item. Codes are appended in token order,
                        // which is the order the buttons were clicked.
                        String[] split = gameOnes.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            // Maps each token to one fixed code. A token outside 1 to 5 adds
                            // nothing. Example: "2;4;" gives "A003_001_001_002,A003_001_001_004,"
                            // before the trim below.
                            if (str1.equals("1")) {
                                gameProperty += "A003_001_001_001" + ",";
                            } else if (str1.equals("2")) {
                                gameProperty += "A003_001_001_002" + ",";
                            } else if (str1.equals("3")) {
                                gameProperty += "A003_001_001_003" + ",";
                            } else if (str1.equals("4")) {
                                gameProperty += "A003_001_001_004" + ",";
                            } else if (str1.equals("5")) {
                                gameProperty += "A003_001_001_005" + ",";
                            }
                        }
                    }
                }
                // Each code is 16 characters, and a comma follows each one, so every code adds 17
                // characters. When the text is not empty, the last character (the trailing
                // comma) is dropped. Example: two codes give 34 characters, which are cut to 33.
                if (gameProperty.length() > 0) {
                    game_property = gameProperty.substring(0, gameProperty.length() - 1);
                } else {
                    game_property = gameProperty;
                }


                //  游戏 运营方式
                String gameRun = "";
                String game_run = "";
                // Operation mode: the same split-and-map over gameTwos with four codes. Example:
                // "3;1;" becomes "A003_001_002_003,A003_001_002_001," and then loses its last
                // comma.
                if (!"".equals(gameTwos)) {
                    if (gameTwos.length() > 0) {
                        String[] split = gameTwos.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            if (str1.equals("1")) {
                                gameRun += "A003_001_002_001" + ",";
                            } else if (str1.equals("2")) {
                                gameRun += "A003_001_002_002" + ",";
                            } else if (str1.equals("3")) {
                                gameRun += "A003_001_002_003" + ",";
                            } else if (str1.equals("4")) {
                                gameRun += "A003_001_002_004" + ",";
                            }
                        }
                    }
                }
                // Drops the trailing comma exactly as for game_property. The empty case is passed
                // through so that substring is never called with -1.
                if (gameRun.length() > 0) {
                    game_run = gameRun.substring(0, gameRun.length() - 1);
                } else {
                    game_run = gameRun;
                }

                //  游戏 客户端类型
                String gameClientSideType = "";
                String game_clientSideType = "";
                // Client type: four codes, built the same way from gameThree.
                if (!"".equals(gameThree)) {
                    if (gameThree.length() > 0) {
                        String[] split = gameThree.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            if (str1.equals("1")) {
                                gameClientSideType += "A003_001_003_001" + ",";
                            } else if (str1.equals("2")) {
                                gameClientSideType += "A003_001_003_002" + ",";
                            } else if (str1.equals("3")) {
                                gameClientSideType += "A003_001_003_003" + ",";
                            } else if (str1.equals("4")) {
                                gameClientSideType += "A003_001_003_004" + ",";
                            }
                        }
                    }
                }
                // Trailing-comma trim for the client-type codes.
                if (gameClientSideType.length() > 0) {
                    game_clientSideType = gameClientSideType.substring(0, gameClientSideType.length() - 1);
                } else {
                    game_clientSideType = gameClientSideType;
                }

                //  游戏 开发阶段
                String gameDegree = "";
                String game_degree = "";
                // Development stage: five codes built from gameFour. This is the only game
                // multi-choice group whose init method has no restore step.
                if (!"".equals(gameFour)) {
                    if (gameFour.length() > 0) {
                        String[] split = gameFour.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            if (str1.equals("1")) {
                                gameDegree += "A003_001_004_001" + ",";
                            } else if (str1.equals("2")) {
                                gameDegree += "A003_001_004_002" + ",";
                            } else if (str1.equals("3")) {
                                gameDegree += "A003_001_004_003" + ",";
                            } else if (str1.equals("4")) {
                                gameDegree += "A003_001_004_004" + ",";
                            } else if (str1.equals("5")) {
                                gameDegree += "A003_001_004_005" + ",";
                            }
                        }
                    }
                }
                // Trailing-comma trim for the development-stage codes.
                if (gameDegree.length() > 0) {
                    game_degree = gameDegree.substring(0, gameDegree.length() - 1);
                } else {
                    game_degree = gameDegree;
                }

                //  游戏 从业年限
                String gameJobNum = "";
                // Single-choice group: gameFive is one digit, so it is compared directly with no
                // split. No comma is ever added, so no trim is needed. Example: "2" gives
                // "A003_001_005_002"; "" leaves gameJobNum as "".
                if (!"".equals(gameFive)) {
                    if (gameFive.equals("1")) {
                        gameJobNum += "A003_001_005_001";
                    } else if (gameFive.equals("2")) {
                        gameJobNum += "A003_001_005_002";
                    } else if (gameFive.equals("3")) {
                        gameJobNum += "A003_001_005_003";
                    }
                }


                //  动漫  企业性质
                String animeProperty = "";
                String anime_property = "";
                // Comic company nature: five codes from comicOne, built with the same split, map
                // and trim as the game groups.
                if (!"".equals(comicOne)) {
                    if (comicOne.length() > 0) {
                        String[] split = comicOne.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            if (str1.equals("1")) {
                                animeProperty += "A003_002_001_001" + ",";
                            } else if (str1.equals("2")) {
                                animeProperty += "A003_002_001_002" + ",";
                            } else if (str1.equals("3")) {
                                animeProperty += "A003_002_001_003" + ",";
                            } else if (str1.equals("4")) {
                                animeProperty += "A003_002_001_004" + ",";
                            } else if (str1.equals("5")) {
                                animeProperty += "A003_002_001_005" + ",";
                            }
                        }
                    }
                }
                // Trailing-comma trim for the comic company-nature codes.
                if (animeProperty.length() > 0) {
                    anime_property = animeProperty.substring(0, animeProperty.length() - 1);
                } else {
                    anime_property = animeProperty;
                }


                //  动漫  授权方式
                String animeImpowerType = "";
                String anime_impowerType = "";
                // Comic licensing mode: three codes from comicTwo. Tokens 4 and above add nothing.
                if (!"".equals(comicTwo)) {
                    if (comicTwo.length() > 0) {
                        String[] split = comicTwo.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str1 = split[s];
                            if (str1.equals("1")) {
                                animeImpowerType += "A003_002_002_001" + ",";
                            } else if (str1.equals("2")) {
                                animeImpowerType += "A003_002_002_002" + ",";
                            } else if (str1.equals("3")) {
                                animeImpowerType += "A003_002_002_003" + ",";
                            }
                        }
                    }
                }
                // Trailing-comma trim for the licensing-mode codes.
                if (animeImpowerType.length() > 0) {
                    anime_impowerType = animeImpowerType.substring(0, animeImpowerType.length() - 1);
                } else {
                    anime_impowerType = animeImpowerType;
                }


                //  动漫  授权年限
                String comicThrees = "";
                // Comic licensing years: single choice from four options, compared directly like
                // gameFive. Example: "4" gives "A003_002_003_004".
                if (!"".equals(comicThree)) {
                    if (comicThree.equals("1")) {
                        comicThrees += "A003_002_003_001";
                    } else if (comicThree.equals("2")) {
                        comicThrees += "A003_002_003_002";
                    } else if (comicThree.equals("3")) {
                        comicThrees += "A003_002_003_003";
                    } else if (comicThree.equals("4")) {
                        comicThrees += "A003_002_003_004";
                    }
                }


                //  动漫  从业年限
                String comicFours = "";
                // Comic years in business: single choice from three options.
                if (!"".equals(comicFour)) {
                    if (comicFour.equals("1")) {
                        comicFours += "A003_002_004_001";
                    } else if (comicFour.equals("2")) {
                        comicFours += "A003_002_004_002";
                    } else if (comicFour.equals("3")) {
                        comicFours += "A003_002_004_003";
                    }
                }

                // Rebuilds the "n;" form from oneList so the same split-and-map step can be used.
                // Example: ["3","12"] becomes "3;12;". An empty list leaves elseProName as "", and
                // the block below is skipped.
                String elseProName = "";
                for (int i = 0; i < oneList.size(); i++) {
                    elseProName += oneList.get(i) + ";";

                }
                //  其他 企业属性
                String elseProperty = "";
                String else_property = "";
                if (!"".equals(elseProName)) {
                    if (elseProName.length() > 0) {
                        String[] split = elseProName.split(";");
                        for (int s = 0; s < split.length; s++) {
                            String str = split[s];
                            // Each token is compared whole with equals, so "1" and "10" stay
                            // distinct here even though both start with the same digit.
                            if (str.equals("1")) {
                                elseProperty += "A003_003_001_001" + ",";
                            } else if (str.equals("2")) {
                                elseProperty += "A003_003_001_002" + ",";
                            } else if (str.equals("3")) {
                                elseProperty += "A003_003_001_003" + ",";
                            } else if (str.equals("4")) {
                                elseProperty += "A003_003_001_004" + ",";
                            } else if (str.equals("5")) {
                                elseProperty += "A003_003_001_005" + ",";
                            } else if (str.equals("6")) {
                                elseProperty += "A003_003_001_006" + ",";
                            } else if (str.equals("7")) {
                                elseProperty += "A003_003_001_007" + ",";
                            } else if (str.equals("8")) {
                                elseProperty += "A003_003_001_008" + ",";
                            } else if (str.equals("9")) {
                                elseProperty += "A003_003_001_009" + ",";
                            } else if (str.equals("10")) {
                                elseProperty += "A003_003_001_010" + ",";
                            } else if (str.equals("11")) {
                                elseProperty += "A003_003_001_011" + ",";
                            } else if (str.equals("12")) {
                                elseProperty += "A003_003_001_012" + ",";
                            } else if (str.equals("13")) {
                                elseProperty += "A003_003_001_013" + ",";
                            } else if (str.equals("14")) {
                                elseProperty += "A003_003_001_014" + ",";
                            } else if (str.equals("15")) {
                                elseProperty += "A003_003_001_015" + ",";
                            } else if (str.equals("16")) {
                                elseProperty += "A003_003_001_016" + ",";
                            } else if (str.equals("17")) {
                                elseProperty += "A003_003_001_017" + ",";
                            } else if (str.equals("18")) {
                                elseProperty += "A003_003_001_018" + ",";
                            } else if (str.equals("19")) {
                                elseProperty += "A003_003_001_019" + ",";
                            } else if (str.equals("20")) {
                                elseProperty += "A003_003_001_020" + ",";
                            } else if (str.equals("21")) {
                                elseProperty += "A003_003_001_021" + ",";
                            } else if (str.equals("22")) {
                                elseProperty += "A003_003_001_022" + ",";
                            }

                        }
                    }
                }
                // Trailing-comma trim for the other-attribute codes. Example: "3;12;" ends as
                // "A003_003_001_003,A003_003_001_012".
                if (elseProperty.length() > 0) {
                    else_property = elseProperty.substring(0, elseProperty.length() - 1);
                } else {
                    else_property = elseProperty;
                }

                //  其他 从业年限
                String otherJobNum = "";
                // Other years in business: single choice from three options, compared directly.
                if (!"".equals(otherTwo)) {
                    if (otherTwo.equals("1")) {
                        otherJobNum += "A003_003_002_001";
                    } else if (otherTwo.equals("2")) {
                        otherJobNum += "A003_003_002_002";
                    } else if (otherTwo.equals("3")) {
                        otherJobNum += "A003_003_002_003";
                    }
                }

                // Example: if the game tab is selected when submit is clicked, any comic or other
                // choices made earlier are cleared here. Only the game codes reach the intent.
                if (game_btn_select.isSelected()) {  // 只保留当前选中分类的数据
                    anime_property = "";
                    anime_impowerType = "";
                    comicThrees = "";
                    comicFours = "";
                    else_property = "";
                    otherJobNum = "";
                }
                // Comic tab selected: the game and other values are discarded.
                if (comic_btn_select.isSelected()) {
                    game_property = "";
                    game_run = "";
                    game_clientSideType = "";
                    game_degree = "";
                    gameJobNum = "";
                    else_property = "";
                    otherJobNum = "";
                }
                // Other tab selected: the game and comic values are discarded. Exactly one of
                // these three blocks runs, because exactly one tab is ever selected.
                if (other_btn_select.isSelected()) {
                    game_property = "";
                    game_run = "";
                    game_clientSideType = "";
                    game_degree = "";
                    gameJobNum = "";
                    anime_property = "";
                    anime_impowerType = "";
                    comicThrees = "";
                    comicFours = "";
                }
                // Logs the converted codes per category after filtering, one line for each
                // category.
                Log.i("游戏选取数据后=============", game_property + "==" + game_run + "==" + game_clientSideType + "==" + game_degree + "==" + gameJobNum + "");
                Log.i("动漫选取数据后=============", anime_property + "==" + anime_impowerType + "==" + comicThrees + "==" + comicFours + "");
                Log.i("选取数据后=============", else_property + "==" + otherJobNum);

                // All eleven extras are always added. A category that was filtered out, or had
                // nothing chosen, sends "", so the receiver gets each key even when it is empty.
                intent.putExtra("else_property", else_property);
                intent.putExtra("else_jobNum", otherJobNum);
                intent.putExtra("game_property", game_property);
                intent.putExtra("game_run", game_run);
                intent.putExtra("game_clientSideType", game_clientSideType);
                intent.putExtra("game_degree", game_degree);
                intent.putExtra("game_jobNum", gameJobNum);
                intent.putExtra("anime_property", anime_property);
                intent.putExtra("anime_impowerType", anime_impowerType);
                intent.putExtra("anime_impowerNum", comicThrees);
                intent.putExtra("anime_jobNum", comicFours);


                // The caller gets result code 99 together with this intent. finish() right after
                // closes the screen and delivers the result.
                setResult(99, intent);
                finish();


            }
        });
        // Back closes the screen without calling setResult, so the caller sees the default
        // RESULT_CANCELED and no extras.
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 游戏=========================================================================================================================
     */
    //设置 公司属性 按钮
    public void initGsxzButton() {
        // Labels of the game company-nature row. Their order fixes the numbering: the first label
        // is token 1 and maps to A003_001_001_001 at submit.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_yys));
        list.add(getResources().getString(R.string.my_compan_yyyfs));
        list.add(getResources().getString(R.string.my_compan_yyjxs));
        list.add(getResources().getString(R.string.my_compan_yymf));
        list.add(getResources().getString(R.string.my_compan_yxmf));

        for (int i = 0; i <= list.size() - 1; i++) {
            // Inflated with a null parent, so the view is added to the row on the next line rather
            // than attached during inflation.
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            game_one_lin.addView(gView);
        }
        // Second pass over the inflated children. xzInt is the 1-based index written into gameOnes
        // when the button is chosen.
        for (int i = 0; i <= game_one_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            // The view with id company_btn_text in company_botton must be a Button, or this cast
            // fails.
            final Button btn = (Button) game_one_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            // The selected flag is inverted here: true means not chosen. Every button starts as
            // true, so nothing is chosen at first.
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking a button that is not chosen. If its token is somehow already
                    // present, it is removed; otherwise "n;" is appended. Either way, the button
                    // then takes the chosen style and its flag flips to false.
                    if (btn.isSelected()) {
                        if (gameOnes.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameOnes);
                            // replace removes every copy of the token. Example: "2;4;" with button
                            // 2 gives "4;". Only the digits 1 to 5 occur here, so no token is part
                            // of another one.
                            gameOnes = gameOnes.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameOnes);
                        } else {
                            Log.i("2替换前====", gameOnes);
                            gameOnes = gameOnes + xzInt + ";";
                            Log.i("2不包含添加=====", gameOnes);
                        }
                        // Chosen style: click border and blue text. setSelected(false) then
                        // records the button as chosen.
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Clicking a chosen button removes its token if present and restores the
                        // default style. setSelected(true) marks it as not chosen again.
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
        // Marks as chosen each button whose token is already in gameOnes, using child index n-1.
        // Example: "3;" sets child 2's flag to false. Only the flag changes, not the style.
        if (!gameOnes.equals("")) {//不为空的时候循环
            String[] split = gameOnes.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                // parseInt needs purely numeric tokens. The click handlers above only ever write
                // digits followed by ";".
                int xzInt = Integer.parseInt(s) - 1;
                Button gameOnebutton = (Button) game_one_lin.getChildAt(xzInt).findViewById(R.id.company_btn_text);
                gameOnebutton.setSelected(false);
            }
        }
    }

    //设置 运营方式 按钮
    public void initYyfsButton() {
        // Labels of the game operation-mode row. Token n is the nth label and maps to
        // A003_001_002_00n at submit.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_dxwlyx));
        list.add(getResources().getString(R.string.my_compan_wyyx));
        list.add(getResources().getString(R.string.my_compan_djyx));
        list.add(getResources().getString(R.string.my_compan_ydzdyx));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            game_two_lin.addView(gView);
        }
        // The same toggle logic as the company-nature row, writing gameTwos instead of gameOnes.
        for (int i = 0; i <= game_two_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) game_two_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: toggle the token in gameTwos, apply the chosen style and flip
                    // the flag to false.
                    if (btn.isSelected()) {
                        if (gameTwos.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameTwos);
                            gameTwos = gameTwos.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameTwos);
                        } else {
                            Log.i("2替换前====", gameTwos);
                            gameTwos = gameTwos + xzInt + ";";
                            Log.i("2不包含添加=====", gameTwos);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: remove the token, restore the default style and flip the flag
                        // back to true.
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
        if (!gameTwos.equals("")) {//不为空的时候循环
            String[] split = gameTwos.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                int xzInt = Integer.parseInt(s) - 1;
                Button gameOnebutton = (Button) game_one_lin.getChildAt(xzInt).findViewById(R.id.company_btn_text);
                gameOnebutton.setSelected(false);
            }
        }
    }

    //设置 客户端类型 按钮
    public void initKhdlxButton() {
        // Labels of the game client-type row. Four options give tokens 1 to 4.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_wd));
        list.add(getResources().getString(R.string.my_compan_2dkhd));
        list.add(getResources().getString(R.string.my_compan_3dkhd));
        list.add(getResources().getString(R.string.my_compan_wed));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            game_three_lin.addView(gView);
        }
        // Toggle handlers for the client-type row, writing "n;" tokens to gameThree.
        for (int i = 0; i <= game_three_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) game_three_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: toggle the token in gameThree and show the chosen style.
                    if (btn.isSelected()) {
                        if (gameThree.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameThree);
                            gameThree = gameThree.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameThree);
                        } else {
                            Log.i("2替换前====", gameThree);
                            gameThree = gameThree + xzInt + ";";
                            Log.i("2不包含添加=====", gameThree);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: remove the token from gameThree and restore the default style.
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
        if (!gameThree.equals("")) {//不为空的时候循环
            String[] split = gameThree.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                int xzInt = Integer.parseInt(s) - 1;
                Button gameOnebutton = (Button) game_one_lin.getChildAt(xzInt).findViewById(R.id.company_btn_text);
                gameOnebutton.setSelected(false);
            }
        }


    }

    //设置 开发阶段 按钮
    public void initKfjdButton() {
        // Labels of the game development-stage row. Five options give tokens 1 to 5.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_gnsj));
        list.add(getResources().getString(R.string.my_compan_sp));
        list.add(getResources().getString(R.string.my_compan_yxsw));
        list.add(getResources().getString(R.string.my_compan_csb));
        list.add(getResources().getString(R.string.my_compan_yxcp));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            game_four_lin.addView(gView);
        }
        // Toggle handlers for the development-stage row, writing gameFour. This method ends after
        // wiring, with no restore step.
        for (int i = 0; i <= game_four_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) game_four_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: toggle the token in gameFour, apply the chosen style and clear
                    // the flag.
                    if (btn.isSelected()) {
                        if (gameFour.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", gameFour);
                            gameFour = gameFour.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", gameFour);
                        } else {
                            Log.i("2替换前====", gameFour);
                            gameFour = gameFour + xzInt + ";";
                            Log.i("2不包含添加=====", gameFour);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: remove the token and return the button to its default style and
                        // flag.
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

    //设置 从业年限 按钮
    public void initCynxButton() {
        // Labels of the game years-in-business row. This row is single choice, so its buttons do
        // not use the selected flag.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_2n));
        list.add(getResources().getString(R.string.my_compan_5n));
        list.add(getResources().getString(R.string.my_compan_5ns));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            game_five_lin.addView(gView);
        }
        for (int i = 0; i <= game_five_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) game_five_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            // Single choice: a click resets every button in the row to the default style and then
            // highlights the clicked one, so exactly one button looks chosen afterwards.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // gameFive is assigned inside the loop, but each pass writes the same xzInt,
                    // so the result is the same as a single assignment. Clicking the highlighted
                    // button again keeps it chosen; there is no click that returns gameFive to "".
                    for (int x = 0; x <= game_five_lin.getChildCount() - 1; x++) {
                        gameFive = xzInt + "";
                        Log.i("gameFive====", gameFive);
                        game_five_lin.getChildAt(x).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) game_five_lin.getChildAt(x).findViewById(R.id.company_btn_text)).setTextColor(getResources().getColor(R.color.font_title));

                    }
                    // Highlighting after the reset loop is what leaves only the clicked button in
                    // the chosen style.
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));

                }
            });
        }
    }

    /**
     * 动漫=========================================================================================================================
     */
    //设置 公司性质 按钮
    public void initGsxzButton2() {
        // Labels of the comic company-nature row. Five options map to A003_002_001_001 through
        // A003_002_001_005.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_yczz));
        list.add(getResources().getString(R.string.my_compan_dmjxs));
        list.add(getResources().getString(R.string.my_compan_dmfxs));
        list.add(getResources().getString(R.string.my_compan_dmmf));
        list.add(getResources().getString(R.string.my_compan_dmmmf));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            comic_one_lin.addView(gView);
        }
        // Toggle handlers with the same inverted flag, writing "n;" tokens to comicOne.
        for (int i = 0; i <= comic_one_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) comic_one_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: toggle the token in comicOne, apply the chosen style and set the
                    // flag to false.
                    if (btn.isSelected()) {
                        if (comicOne.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", comicOne);
                            comicOne = comicOne.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", comicOne);
                        } else {
                            Log.i("2替换前====", comicOne);
                            comicOne = comicOne + xzInt + ";";
                            Log.i("2不包含添加=====", comicOne);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: remove the token from comicOne and restore the default style.
                        if (comicOne.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", comicOne);
                            comicOne = comicOne.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", comicOne);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }

                }
            });
        }
        // Restores chosen flags from comicOne with child index n-1. Example: "1;5;" flags children
        // 0 and 4.
        if (!comicOne.equals("")) {//不为空的时候循环
            String[] split = comicOne.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                int xzInt = Integer.parseInt(s) - 1;
                Button gameOnebutton = (Button) comic_one_lin.getChildAt(xzInt).findViewById(R.id.company_btn_text);
                gameOnebutton.setSelected(false);
            }
        }
    }
    //设置 授权方式 按钮

    public void initSqxsButton2() {
        // Labels of the comic licensing-mode row. Three options give tokens 1 to 3.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_djdl));
        list.add(getResources().getString(R.string.my_compan_zdl));
        list.add(getResources().getString(R.string.my_compan_ybdl));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            comic_two_lin.addView(gView);
        }
        // Toggle handlers for the licensing-mode row, writing comicTwo.
        for (int i = 0; i <= comic_two_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) comic_two_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: toggle the token in comicTwo and show the chosen style.
                    if (btn.isSelected()) {
                        if (comicTwo.contains(xzInt + ";")) {
                            Log.i("0替换前=====", xzInt + ";");
                            Log.i("1替换前====", comicTwo);
                            comicTwo = comicTwo.replace(xzInt + ";", "");
                            Log.i("1包含替换后====", comicTwo);
                        } else {
                            Log.i("2替换前====", comicTwo);
                            comicTwo = comicTwo + xzInt + ";";
                            Log.i("2不包含添加=====", comicTwo);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: remove the token and restore the default style.
                        if (comicTwo.indexOf(xzInt + ";") != -1) {
                            Log.i("3替换前=====", xzInt + ";");
                            Log.i("3替换前====", comicTwo);
                            comicTwo = comicTwo.replace(xzInt + ";", "");
                            Log.i("3包含替换后====", comicTwo);
                        }
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }

                }
            });
        }
        if (!comicTwo.equals("")) {//不为空的时候循环
            String[] split = comicTwo.split(";");
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                int xzInt = Integer.parseInt(s) - 1;
                Button gameOnebutton = (Button) comic_one_lin.getChildAt(xzInt).findViewById(R.id.company_btn_text);
                gameOnebutton.setSelected(false);
            }
        }
    }
    //设置 授权年限 按钮

    public void initYsqnxButton2() {
        // Labels of the comic licensing-years row. Four single-choice options map to
        // A003_002_003_001 through A003_002_003_004.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_1n));
        list.add(getResources().getString(R.string.my_compan_2sn));
        list.add(getResources().getString(R.string.my_compan_3sn));
        list.add(getResources().getString(R.string.my_compan_5sn));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            comic_three_lin.addView(gView);
        }
        for (int i = 0; i <= comic_three_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) comic_three_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            // Single choice: reset every button's style, write the clicked index to comicThree,
            // then highlight the clicked button.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int x = 0; x <= comic_three_lin.getChildCount() - 1; x++) {
                        comicThree = xzInt + "";
                        Log.i("comicThree====", comicThree);
                        comic_three_lin.getChildAt(x).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) comic_three_lin.getChildAt(x).findViewById(R.id.company_btn_text)).setTextColor(getResources().getColor(R.color.font_title));

                    }
                    // Highlighting runs after the loop, so only the clicked button ends up
                    // highlighted.
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));

                }
            });
        }
    }
    //设置 从业年限 按钮

    public void initCynxButton2() {
        // Labels of the comic years-in-business row, the same three labels as the game years row.
        // The choice is kept separately in comicFour.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_2n));
        list.add(getResources().getString(R.string.my_compan_5n));
        list.add(getResources().getString(R.string.my_compan_5ns));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            comic_four_lin.addView(gView);
        }
        for (int i = 0; i <= comic_four_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) comic_four_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            // Single choice: the loop resets styles and sets comicFour, then the clicked button is
            // highlighted.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int x = 0; x <= comic_four_lin.getChildCount() - 1; x++) {
                        comicFour = xzInt + "";
                        Log.i("comicFour====", comicFour);
                        comic_four_lin.getChildAt(x).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) comic_four_lin.getChildAt(x).findViewById(R.id.company_btn_text)).setTextColor(getResources().getColor(R.color.font_title));

                    }
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                }
            });
        }
    }

    //设置 其他 按钮

    public void initGsxzButton3() {
        // Twenty-one labels for the other-attribute row. Token n is the nth label, and the submit
        // mapping turns "n" into A003_003_001_ followed by the zero-padded n.
        final List<String> list = new ArrayList<>();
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
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            other_one_lin.addView(gView);
        }
        // Multi-choice handlers for this row keep their choices in oneList rather than in a token
        // string.
        for (int i = 0; i <= other_one_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) other_one_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            btn.setSelected(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not chosen: add the index to oneList as a string, apply the chosen style and
                    // set the flag to false, which means chosen.
                    if (btn.isSelected()) {
                        if (!oneList.contains(xzInt)) {
                            // Appends at the end, so oneList keeps click order, and that order
                            // carries through to the codes at submit.
                            oneList.add(String.valueOf(xzInt));
                        }
                        Log.i("1最后封装数据====", oneList.toString());
                        btn.setBackgroundResource(R.drawable.border_company_click);
                        btn.setTextColor(getResources().getColor(R.color.colorBlueShen));
                        btn.setSelected(false);
                    } else {
                        // Chosen: removes every entry equal to this index. Example: ["3","12","3"]
                        // minus 3 leaves ["12"].
                        String str = String.valueOf(xzInt);
                        for (int j = 0; j < oneList.size(); j++) {
                            if (str.equals(oneList.get(j))) {
                                oneList.remove(j);
                                // After remove(j), the later entries shift left by one. Stepping j
                                // back makes the next pass check the entry that moved into slot j
                                // instead of skipping it.
                                j--;
                            }
                        }
                        Log.i("3最后封装数据====", oneList.toString());
                        // Default style and flag true mark the button as not chosen again.
                        btn.setBackgroundResource(R.drawable.border_company_game);
                        btn.setTextColor(getResources().getColor(R.color.font_title));
                        btn.setSelected(true);
                    }
                }
            });
        }
    }
    //设置 从业年限 按钮

    public void initCynxButton3() {
        // Labels of the other years-in-business row, the same three labels as the game and comic
        // years rows. The choice is stored in otherTwo.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_compan_2n));
        list.add(getResources().getString(R.string.my_compan_5n));
        list.add(getResources().getString(R.string.my_compan_5ns));

        for (int i = 0; i <= list.size() - 1; i++) {
            View gView = LayoutInflater.from(this).inflate(R.layout.company_botton, null);
            ((TextView) gView.findViewById(R.id.company_btn_text)).setText(list.get(i));
            other_two_lin.addView(gView);
        }
        for (int i = 0; i <= other_two_lin.getChildCount() - 1; i++) {
            final int xzInt = i + 1;
            final Button btn = (Button) other_two_lin.getChildAt(i).findViewById(R.id.company_btn_text);
            // Single choice: reset every button's style, write the clicked index to otherTwo, then
            // highlight the clicked button.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int x = 0; x <= other_two_lin.getChildCount() - 1; x++) {
                        otherTwo = xzInt + "";
                        Log.i("otherTwo====", otherTwo);
                        other_two_lin.getChildAt(x).findViewById(R.id.company_btn_text).setBackgroundResource(R.drawable.border_company_game);
                        ((Button) other_two_lin.getChildAt(x).findViewById(R.id.company_btn_text)).setTextColor(getResources().getColor(R.color.font_title));

                    }
                    // Runs after the reset loop, so only the clicked button shows the chosen
                    // style.
                    btn.setBackgroundResource(R.drawable.border_company_click);
                    btn.setTextColor(getResources().getColor(R.color.colorBlueShen));

                }
            });
        }
    }
}
