/*
 * Shows a questionnaire of five single-choice questions built locally, each with four options,
 * with a footer view under the list. MyTicketQuestionnaireAdapter draws each row and records the
 * chosen option per row position in a SparseIntArray, so choices survive row recycling while
 * scrolling. Clicking an option stores its index and swaps the four option images so only the
 * clicked one shows as selected.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyTicketQuestCustomData;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.MyAdapter;

public class MyQuestionDetailsActivity extends LanguageBaseActivity {
    private ImageView login_back;
    private ListView listView;
    /**
     * Each flag gates clicks on one option; while it is false, clicks on that option change
     * nothing. All start true.
     */
    Boolean flag1=true;
    Boolean flag2=true;
    Boolean flag3=true;
    Boolean flag4=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_ticket_questionnaire);

        listView= (ListView) findViewById(R.id.my_ticket_question_list);


        List<MyTicketQuestCustomData> list = new ArrayList<>();
        // i runs from 1 to 5, giving five questions numbered in their titles; every one gets the
        // same id and the same four options.
        for(int i=1; i<6 ;i++){
            MyTicketQuestCustomData myTicketQuestCustomData = new MyTicketQuestCustomData();
            List<String> items = new ArrayList<>();
            myTicketQuestCustomData.setId("my_ticket_question_text5");
            myTicketQuestCustomData.setTitle(i+".这是问卷问题？这是问卷问题？这是问卷问题？这是问卷问题？（单选）");
            items.add("A. 选项一");
            items.add("B. 选项二");
            items.add("C. 选项三");
            items.add("D. 选项四");
            myTicketQuestCustomData.setItems(items);
            list.add(myTicketQuestCustomData);
        }

//列表底部按钮 ===================================
        View footer_view = View.inflate(this,R.layout.my_ticket_questionnaire_footer_btn,null);
        // The footer is added before setAdapter; on API levels below 19 adding it afterwards
        // throws IllegalStateException.
        listView.addFooterView(footer_view);
//===================================================================

        listView.setAdapter(new MyTicketQuestionnaireAdapter(this,R.layout.activity_my_ticket_questionnaire_list,list));

        CloseTheCurrent();

    }
//返回键的方法======================

    private void CloseTheCurrent() {
        login_back = (ImageView)findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rows are recycled, so every convert call redraws the option images from selections rather
     * than keeping those left by a previous row.
     */
    class MyTicketQuestionnaireAdapter extends MyAdapter<MyTicketQuestCustomData> {

        public MyTicketQuestionnaireAdapter(Context c, int resId, List<MyTicketQuestCustomData> d) {
            super(c,resId,d);
        }

        /**
         * Maps row position to the chosen option index, 0 to 3; a position with no entry means
         * nothing chosen yet.
         */
        private final SparseIntArray selections = new SparseIntArray();

        /**
         * Marks the image inside outs[i] as selected when i equals selected and as normal
         * otherwise; with selected -1 all four are normal, with 2 only the third is selected.
         * imageIds has four entries, so at most four views may be passed.
         */
        private void showSelection(int selected, View... outs) {
            int[] imageIds = {R.id.my_ticket_quest_image1, R.id.my_ticket_quest_image2, R.id.my_ticket_quest_image3, R.id.my_ticket_quest_image4};
            for (int i = 0; i < outs.length; i++) {
                outs[i].findViewById(imageIds[i]).setBackgroundResource(i == selected ? R.mipmap.icon_signup_interesting_selected : R.mipmap.icon_signup_interesting_normal);
            }
        }
        /**
         * Each item needs at least four options, since get(0) to get(3) throw
         * IndexOutOfBoundsException for fewer.
         */
        @Override
        public void convert(ViewHolder tHolder, MyTicketQuestCustomData item, int position) {
//绑定标题
            tHolder.setText(R.id.my_ticket_question_text5,item.getTitle());
//绑定选项========
            tHolder.setText(R.id.my_ticket_question_text1,item.getItems().get(0));
            tHolder.setText(R.id.my_ticket_question_text2,item.getItems().get(1));
            tHolder.setText(R.id.my_ticket_question_text3,item.getItems().get(2));
            tHolder.setText(R.id.my_ticket_question_text4,item.getItems().get(3));
//绑定选项结束====


            final View out1 = tHolder.getView(R.id.my_ticket_question_out1);
            final View out2 = tHolder.getView(R.id.my_ticket_question_out2);
            final View out3 = tHolder.getView(R.id.my_ticket_question_out3);
            final View out4 = tHolder.getView(R.id.my_ticket_question_out4);
            // Copied into a final local so the click listeners below can capture this row's
            // position.
            final int pos = position;
            // get returns -1 for a position never answered, which draws all four options as
            // unselected.
            showSelection(selections.get(pos, -1), out1, out2, out3, out4);
            out1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores index 0 for this row, then marks option one and resets the other
                    // three directly on the row's views, so no adapter refresh is needed.
                    if(flag1){
                        ImageView view1 = (ImageView) v.findViewById(R.id.my_ticket_quest_image1);
                        selections.put(pos, 0);
                        view1.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }

                }

            });
            out2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as option one with index 1: store it, mark this image, reset the other
                    // three.
                    if(flag2){
                        ImageView view2 = (ImageView) v.findViewById(R.id.my_ticket_quest_image2);
                        selections.put(pos, 1);
                        view2.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
            out3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 2 for the third option, with the same store-then-redraw steps.
                    if (flag3) {
                        ImageView view3 = (ImageView) v.findViewById(R.id.my_ticket_quest_image3);
                        selections.put(pos, 2);
                        view3.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
            out4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 3 for the fourth option; later recycled rows show it through
                    // showSelection.
                    if (flag4) {
                        ImageView view4 = (ImageView) v.findViewById(R.id.my_ticket_quest_image4);
                        selections.put(pos, 3);
                        view4.setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
        }

    }

}
