/*
 * Shows five fixed single-choice questions, each with four options, and a footer view below the
 * list. The adapter binds each row's title and options and keeps the chosen option per list
 * position in a SparseIntArray. Because of that map, a recycled row is redrawn from the stored
 * choice rather than from what the reused view last showed. An option tap stores 1 to 4 for the
 * row's position, marks that icon selected and the other three normal.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyTicketQuestCustomData;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.MyAdapter;

/**
 * 问卷
 */
public class MyTicketQuestionnaireActivity extends LanguageBaseActivity {
    private ListView listView;
    /**
     * Each flag gates the click handler of one option column; all four start true.
     */
    Boolean flag1 = true;
    Boolean flag2 = true;
    Boolean flag3 = true;
    Boolean flag4 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_questionnaire);
        listView = (ListView) findViewById(R.id.my_ticket_question_list);
        //假数据
        List<MyTicketQuestCustomData> cutomDatas = new ArrayList<MyTicketQuestCustomData>();
        // The loop runs for i from 1 to 5, giving five questions numbered 1 to 5 that share the
        // same id and the same four option texts.
        for (int i = 1; i < 6; i++) {
            MyTicketQuestCustomData textviewCustomData = new MyTicketQuestCustomData();
            List<String> stringArrayList = new ArrayList<String>();
            textviewCustomData.setId("my_ticket_question_text5");
            textviewCustomData.setTitle(i+".这是问卷问题？这是问卷问题？这是问卷问题？这是问卷问题？（单选）");
            stringArrayList.add("A. 选项一");
            stringArrayList.add("B. 选项二");
            stringArrayList.add("C. 选项三");
            stringArrayList.add("D. 选项四");
            textviewCustomData.setItems(stringArrayList);
            cutomDatas.add(textviewCustomData);
        }

        // The footer is inflated with no parent and shown below the last question row.
        View view=View.inflate(this, R.layout.my_ticket_questionnaire_footer_btn,null);
        listView.addFooterView(view);

        listView.setAdapter(new MyTicketQuestionnaireAdapter(this,R.layout.activity_my_ticket_questionnaire_list,cutomDatas));
    }
    class MyTicketQuestionnaireAdapter extends MyAdapter<MyTicketQuestCustomData> {
        /**
         * Maps a list position to the chosen option, 1 to 4; a missing key counts as 0, meaning no
         * choice yet.
         */
        private final SparseIntArray choices = new SparseIntArray();
        public MyTicketQuestionnaireAdapter(Context context, int layoutId, List<MyTicketQuestCustomData> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, final MyTicketQuestCustomData data, int position) {
            holder.setText(R.id.my_ticket_question_text5, data.getTitle());
            // Every item needs at least four options; a shorter list makes get(3) throw
            // IndexOutOfBoundsException.
            holder.setText(R.id.my_ticket_question_text1, data.getItems().get(0));
            holder.setText(R.id.my_ticket_question_text2, data.getItems().get(1));
            holder.setText(R.id.my_ticket_question_text3, data.getItems().get(2));
            holder.setText(R.id.my_ticket_question_text4, data.getItems().get(3));
            // All four option views are captured so each handler can reset the other three.
            // Selection is kept per position in choices and shown in the icon backgrounds.
            final View out1=holder.getView(R.id.my_ticket_question_out1);
            final View out2=holder.getView(R.id.my_ticket_question_out2);
            final View out3=holder.getView(R.id.my_ticket_question_out3);
            final View out4=holder.getView(R.id.my_ticket_question_out4);
            // A final copy of the position lets the listeners record the choice. Since listeners
            // are replaced on every bind, a reused row never writes to its old position.
            final int pos = position;
            // A default of 0 leaves all four icons normal. For example, if position 2 stored 3,
            // only image3 shows the selected icon.
            int chosen = choices.get(position, 0);
            out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(chosen == 1 ? R.mipmap.icon_signup_interesting_selected : R.mipmap.icon_signup_interesting_normal);
            out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(chosen == 2 ? R.mipmap.icon_signup_interesting_selected : R.mipmap.icon_signup_interesting_normal);
            out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(chosen == 3 ? R.mipmap.icon_signup_interesting_selected : R.mipmap.icon_signup_interesting_normal);
            out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(chosen == 4 ? R.mipmap.icon_signup_interesting_selected : R.mipmap.icon_signup_interesting_normal);
            out1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag1){
                        // Here v is out1 itself, so v.findViewById finds image1 inside the tapped
                        // option.
                        choices.put(pos, 1);
                        v.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
            out2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag2){
                        // This stores option 2 for the row; redrawing the other three icons keeps
                        // exactly one option selected.
                        choices.put(pos, 2);
                        v.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
            out3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag3){
                        // This stores option 3; options 1, 2 and 4 are reset to normal.
                        choices.put(pos, 3);
                        v.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out4.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });
            out4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(flag4){
                        // This stores option 4; the icons of the other three options in the same
                        // row are reset.
                        choices.put(pos, 4);
                        v.findViewById(R.id.my_ticket_quest_image4).setBackgroundResource(R.mipmap.icon_signup_interesting_selected);
                        out2.findViewById(R.id.my_ticket_quest_image2).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out3.findViewById(R.id.my_ticket_quest_image3).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                        out1.findViewById(R.id.my_ticket_quest_image1).setBackgroundResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });

        }
    }




}
