/*
 * Renders the personal account page and routes taps on its rows to account screens. It reads the
 * user data stored by UserSharedHelper and uses it to fill a header with a name, a bracketed
 * identity label and an avatar. onCreateView and onStart each run the same header rendering, so
 * the header is rebuilt whenever the fragment starts again. Each row handler re-reads the stored
 * map at tap time. Every row except the about row requires a non-empty token; without one, the
 * handler shows a toast and opens a login screen chosen by the stored "lang" value. GetUserTask
 * posts to a user endpoint off the main thread and, when the reply carries code "200", overwrites
 * the header from the first element of its data array.
 */
package net.landelio.chinajoy.ui.nav;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogToastSMtoBuy;
import net.landelio.chinajoy.dialog.DialogToastSMtoCompany;
import net.landelio.chinajoy.language.ViewUtil;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationActivity;
import net.landelio.chinajoy.ui.personal.CertificateApplicationActivity;
import net.landelio.chinajoy.ui.personal.CompanyActivity;
import net.landelio.chinajoy.ui.personal.ExchangeCertificateActivity;
import net.landelio.chinajoy.ui.personal.InvoiceActivity;
import net.landelio.chinajoy.ui.personal.MyCatalogueActivity;
import net.landelio.chinajoy.ui.personal.MyCertificateActivity;
import net.landelio.chinajoy.ui.personal.MyFavoriteActivity;
import net.landelio.chinajoy.ui.personal.MyMessageNoticeActivity;
import net.landelio.chinajoy.ui.personal.MyOrderActivity;
import net.landelio.chinajoy.ui.personal.MyQuestionActivity;
import net.landelio.chinajoy.ui.personal.MyTicketActivity;
import net.landelio.chinajoy.ui.personal.PersonalDetailActivity;
import net.landelio.chinajoy.ui.personal.SetAccountActivity;
import net.landelio.chinajoy.user.AboutUsActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment {
    /**
     * Holds the reply that GetUserTask.doInBackground receives. It is written on the background
     * thread. onPostExecute declares a local with the same name, so this field is read only by
     * doInBackground when it returns the reply text.
     */
    private JSONObject jsonObject;
    /**
     * Row and icon views. Each one is looked up and given its listener inside its own click-wiring
     * method below; after that, nothing else in this class reads these fields.
     */
    ImageView messImageView;
    ImageView accountImageView;
    LinearLayout personalLayout;
    LinearLayout homeTalkLayout;
    LinearLayout ticketLayout;
    LinearLayout orderLayout;
    LinearLayout applyLayout;
    LinearLayout collectLayout;
    LinearLayout myMessLayout;
    LinearLayout companyLayout;

    LinearLayout mpLayout;
    LinearLayout zjLayout;
    LinearLayout fpLayout;
    LinearLayout hkLayout;
    LinearLayout wjLayout;
    LinearLayout gyLayout;
    /**
     * Header views. personal_sf plays two roles: it shows the opening bracket when an identity
     * label is present, and the gray login prompt when nobody is logged in. sf_end holds the
     * closing bracket.
     */
    private TextView personal_username;
    private TextView personal_sf;
    private TextView personal_sf_text;
    private TextView sf_end;
    /**
     * The original text colors of personal_sf, captured once in onCreateView. onStart puts them
     * back after the logged-out branch has turned the prompt gray.
     */
    private ColorStateList sfDefaultColors;
    /**
     * Root view inflated in onCreateView. onStart looks its children up through it, so onStart
     * depends on onCreateView having run first.
     */
    private View view;
    /**
     * These four strings are filled only by GetUserTask.onPostExecute from the server reply; the
     * stored-data rendering paths never use them.
     */
    private String identityNum = "";
    private String identityStr = "";


    private String head = "";
    private String nickName = "";
    private ImageView personal_head;

    /**
     * Starts as "0" and is overwritten in onCreateView with the stored "company" value, which
     * becomes null if that key is absent. The talk handler reads its own fresh local copy instead
     * of this field.
     */
    private String company = "0";


    /**
     * Inflates the layout, caches the header views and renders the header from stored data in one
     * of two states: logged in or logged out. It then attaches every row listener and returns the
     * root view to the fragment framework.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        view = inflater.inflate(R.layout.fragment_personal, container, false);
        personal_username = view.findViewById(R.id.personal_username);
        personal_sf_text = view.findViewById(R.id.personal_sf_text);
        personal_sf = view.findViewById(R.id.personal_sf);
        // The colors must be read here, before the logged-out branch below recolors personal_sf.
        // If they were read after, the restore in onStart would bring the gray back instead of the
        // layout's own color.
        sfDefaultColors = personal_sf.getTextColors();
        sf_end = view.findViewById(R.id.sf_end);
        personal_head = view.findViewById(R.id.personal_head);


        // The map is raw, so each value is cast to String as it is read. A stored value of another
        // type would throw ClassCastException at the cast.
        Map data = new UserSharedHelper().read();
        String token = (String) data.get("token");
        company = (String) data.get("company");

        // Both the placeholder and the error image are not_login. GlideRoundTransform receives the
        // number 25. Disk caching is turned off, so an avatar that changes at the same URL is
        // fetched again rather than read from the disk cache.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().placeholder(R.mipmap.not_login)
                .error(R.mipmap.not_login)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(25));


        // The user counts as logged in only when the stored token is non-null and non-empty.
        if (token != null && !"".equals(token)) {
            // A missing or empty imgUrl falls back to the bundled personal_head_login_img instead
            // of a network load.
            if ("".equals(data.get("imgUrl")) || data.get("imgUrl") == null) {
                Glide.with(this).load(R.mipmap.personal_head_login_img).apply(requestOptions).into(personal_head);
            } else {
                Glide.with(this).load(data.get("imgUrl")).apply(requestOptions).into(personal_head);
            }

            // With a non-empty fz, the four views read name, "(", fz, ")". For example, name "Li"
            // with fz "A" shows "Li(A)".
            if (!"".equals(data.get("fz")) && data.get("fz") != null) {
                personal_sf.setText("(");
                sf_end.setText(")");

                personal_username.setText((String) data.get("name"));

                personal_sf_text.setText((String) data.get("fz"));

            } else {
                // With no identity, both brackets are cleared. fz is still passed to the label;
                // because it is empty or null here, the TextView shows nothing.
                personal_sf.setText("");
                sf_end.setText("");
                personal_username.setText((String) data.get("name"));

                personal_sf_text.setText((String) data.get("fz"));
            }


        } else {
            // When logged out, personal_sf is reused for the login prompt and turned gray. That
            // gray stays until onStart finds a token and restores sfDefaultColors.
            personal_username.setText(R.string.login_dl);
            Glide.with(this).load(R.mipmap.not_login).apply(requestOptions).into(personal_head);
            personal_sf.setText(R.string.login_to_all);
            personal_sf.setTextColor(Color.parseColor("#999999"));
            personal_sf_text.setText("");
            sf_end.setText("");
        }


        // Listeners are attached once per created view. Each handler reads the login state when it
        // is tapped, so a login or logout after this point takes effect without attaching the
        // listeners again.
        clickMess(view);
        clickAccount(view);
        clickPersonal(view);
        clickHomTalk(view);
        clickHomeTicket(view);
        cliclHomeOrder(view);
        clickHomeApply(view);
        clickCellect(view);
        clickMymess(view);
        gsClick(view);

        mpClick(view);
        zjClick(view);
        fpClick(view);
        hkClick(view);
        wjClick(view);
        gyClick(view);

        return view;
    }

    /**
     * Passes the fragment's root view to ViewUtil so its texts can be relabeled. getView() is null
     * before onCreateView has run and after the view is destroyed.
     */
    public void updateNavLanguage() {
        ViewUtil.updateViewLanguage(getView());
    }

    /**
     * Re-renders the header from stored data every time the fragment starts, so returning from
     * login or profile screens shows current values. Unlike onCreateView, it does not refresh the
     * company field.
     */
    @Override
    public void onStart() {
        super.onStart();

        // These lookups go through the view field and return the same header views cached in
        // onCreateView.
        personal_username = view.findViewById(R.id.personal_username);
        personal_sf_text = view.findViewById(R.id.personal_sf_text);
        personal_sf = view.findViewById(R.id.personal_sf);
        sf_end = view.findViewById(R.id.sf_end);
        personal_head = view.findViewById(R.id.personal_head);


        Map data = new UserSharedHelper().read();
        String token = (String) data.get("token");

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().placeholder(R.mipmap.not_login)
                .error(R.mipmap.not_login)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(25));


        if (token != null && !"".equals(token)) {
            // Puts the layout's original color back, because an earlier logged-out render may have
            // left personal_sf gray.
            personal_sf.setTextColor(sfDefaultColors);
            if ("".equals(data.get("imgUrl")) || data.get("imgUrl") == null) {
                // As in onCreateView, a logged-in user with no imgUrl gets
                // personal_head_login_img here.
                Glide.with(this).load(R.mipmap.personal_head_login_img).apply(requestOptions).into(personal_head);
            } else {
                Glide.with(this).load(data.get("imgUrl")).apply(requestOptions).into(personal_head);
            }

            // Same bracket rule as onCreateView: the brackets appear only around a non-empty fz.
            if (!"".equals(data.get("fz")) && data.get("fz") != null) {
                personal_sf.setText("(");
                sf_end.setText(")");

                personal_username.setText((String) data.get("name"));

                personal_sf_text.setText((String) data.get("fz"));

            } else {
                personal_sf.setText("");
                sf_end.setText("");
                personal_username.setText((String) data.get("name"));
                personal_sf_text.setText((String) data.get("fz"));
            }


        } else {
            // Logged-out state, matching onCreateView: login prompt and gray text in personal_sf,
            // the not_login avatar, and an empty label and closing bracket.
            personal_username.setText(R.string.login_dl);
            personal_sf.setText(R.string.login_to_all);
            Glide.with(this).load(R.mipmap.not_login).apply(requestOptions).into(personal_head);
            personal_sf.setTextColor(Color.parseColor("#999999"));
            personal_sf_text.setText("");
            sf_end.setText("");
        }

    }


    /**
     * Message icon: opens MyMessageNoticeActivity when logged in, otherwise runs the login flow.
     */
    private void clickMess(final View view) {
        messImageView = (ImageView) view.findViewById(R.id.myMess);
        messImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                // Gate shared by the handlers below: a non-empty token opens the destination, and
                // anything else leads to the lang-based login branch.
                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), MyMessageNoticeActivity.class);
                    startActivity(intent);

                } else {

                    // lang "1" opens LoginActivity and "2" opens LoginEngActivity, each after a
                    // toast. The two checks are separate ifs, but the values exclude each other,
                    // so at most one runs. Any other lang, including null, produces neither a
                    // toast nor navigation.
                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }


                }

            }
        });
    }

    /**
     * Account icon: opens SetAccountActivity when logged in, otherwise runs the login flow.
     */
    private void clickAccount(final View view) {
        accountImageView = (ImageView) view.findViewById(R.id.myAccount);
        accountImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");


                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), SetAccountActivity.class);
                    startActivity(intent);


                } else {
                    if ("1".equals(lang)) {

                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Personal header row: opens PersonalDetailActivity when logged in. clickMymess leads to the
     * same destination.
     */
    private void clickPersonal(final View view) {
        personalLayout = (LinearLayout) view.findViewById(R.id.my_personal_click);
        personalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");


                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
                    startActivity(intent);

                } else {

                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });
    }


    /**
     * Talk row: a three-way decision based on the stored identity (fz) and company flag, both read
     * fresh at tap time. The local company declared below shadows the field of the same name.
     */
    private void clickHomTalk(final View view) {
        homeTalkLayout = (LinearLayout) view.findViewById(R.id.home_talk_click);
        homeTalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");
                String fz = (String) data.get("fz");
                String company = (String) data.get("company");

                if (!"".equals(token) && token != null) {


                    // No identity at all gets the purchase dialog. Confirming it calls
                    // navToShop2(2) on the host activity after a cast to NavButtonActivity, so
                    // this path requires the fragment to be hosted by that activity.
                    if ("".equals(fz) || fz == null) {

                        DialogToastSMtoBuy dialogToastSMtoBuy = new DialogToastSMtoBuy(getActivity()) {
                            @Override
                            public void clickTrue() {
                                ((NavButtonActivity) getActivity()).navToShop2(2);
                            }
                        };
                        dialogToastSMtoBuy.show();

                    } else {


                        // An identity that contains this substring also gets the purchase dialog
                        // instead of the negotiation screen.
                        if (fz.indexOf("普通观众") != -1) {

                            DialogToastSMtoBuy dialogToastSMtoBuy = new DialogToastSMtoBuy(getActivity()) {
                                @Override
                                public void clickTrue() {
                                    ((NavButtonActivity) getActivity()).navToShop2(2);
                                }
                            };
                            dialogToastSMtoBuy.show();


                        } else {


                            // Any other identity is checked for company "0". If it matches, a
                            // dialog offers CompanyActivity; otherwise BusinessNegotiationActivity
                            // opens directly. For example, fz "X" with company "0" shows the
                            // dialog, while company "7" or null opens the negotiation screen.
                            if ("0".equals(company)) {

                                DialogToastSMtoCompany dialogToastSMtoCompany = new DialogToastSMtoCompany(getActivity()) {
                                    @Override
                                    public void clickTrue() {


                                        Intent intent = new Intent(getActivity(), CompanyActivity.class);
                                        startActivity(intent);

                                    }
                                };
                                dialogToastSMtoCompany.show();


                            } else {

                                Intent intent = new Intent(getActivity(), BusinessNegotiationActivity.class);
                                startActivity(intent);


                            }


                        }


                    }


                } else {
                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });
    }

    /**
     * Ticket row: logged-in users whose fz contains the substring below open
     * ExchangeCertificateActivity. An empty fz, or one without that substring, only shows the
     * you_is_not_zs toast.
     */
    private void clickHomeTicket(final View view) {
        ticketLayout = (LinearLayout) view.findViewById(R.id.my_ticket_click);
        ticketLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");
                String fz = (String) data.get("fz");


                if (!"".equals(token) && token != null) {


                    if ("".equals(fz) || fz == null) {
                        Toast.makeText(getContext(), R.string.you_is_not_zs, Toast.LENGTH_SHORT).show();

                    } else {


                        // indexOf returns -1 when the substring is absent, so any fz that contains
                        // it anywhere passes. For example, fz "ABC" passes if the substring is
                        // "B".
                        if (fz.indexOf("展商") != -1) {


                            Intent intent = new Intent(getActivity(), ExchangeCertificateActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getContext(), R.string.you_is_not_zs, Toast.LENGTH_SHORT).show();
                        }


                    }


                } else {
                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });
    }

    /**
     * Order row: opens MyOrderActivity behind the login gate.
     */
    private void cliclHomeOrder(final View view) {
        orderLayout = (LinearLayout) view.findViewById(R.id.personal_order_click);
        orderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");


                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);


                } else {
                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });
    }

    /**
     * Apply row: opens CertificateApplicationActivity behind the login gate.
     */
    private void clickHomeApply(final View view) {
        applyLayout = (LinearLayout) view.findViewById(R.id.apply_click);
        applyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), CertificateApplicationActivity.class);
                    startActivity(intent);


                } else {
                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }
                }


            }
        });
    }

    /**
     * Collect row: opens MyFavoriteActivity behind the login gate.
     */
    private void clickCellect(final View view) {
        collectLayout = (LinearLayout) view.findViewById(R.id.collect_click);
        collectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
                    startActivity(intent);


                } else {


                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }


    /**
     * My-details row: opens PersonalDetailActivity, the same destination as clickPersonal, behind
     * the login gate.
     */
    private void clickMymess(final View view) {
        myMessLayout = (LinearLayout) view.findViewById(R.id.my_mess);
        myMessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {

                    Intent intent = new Intent(getActivity(), PersonalDetailActivity.class);
                    startActivity(intent);


                } else {

                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Company row: opens CompanyActivity directly once logged in. Unlike the talk row, it does not
     * check the identity or the company flag.
     */
    private void gsClick(final View view) {
        companyLayout = (LinearLayout) view.findViewById(R.id.gs_click);
        companyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {


                    Intent intent = new Intent(getActivity(), CompanyActivity.class);
                    startActivity(intent);


                } else {

                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Ticket-list row: opens MyTicketActivity behind the login gate.
     */
    private void mpClick(final View view) {
        mpLayout = (LinearLayout) view.findViewById(R.id.mp_click);
        mpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {


                    Intent intent = new Intent(getActivity(), MyTicketActivity.class);
                    startActivity(intent);


                } else {


                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Certificate row: opens MyCertificateActivity behind the login gate.
     */
    private void zjClick(final View view) {
        zjLayout = (LinearLayout) view.findViewById(R.id.zj_click);
        zjLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {


                    Intent intent = new Intent(getActivity(), MyCertificateActivity.class);
                    startActivity(intent);


                } else {


                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Invoice row: opens InvoiceActivity behind the login gate.
     */
    private void fpClick(final View view) {
        fpLayout = (LinearLayout) view.findViewById(R.id.fp_click);
        fpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {


                    Intent intent = new Intent(getActivity(), InvoiceActivity.class);
                    startActivity(intent);


                } else {


                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Catalogue row: opens MyCatalogueActivity behind the login gate.
     */
    private void hkClick(final View view) {
        hkLayout = (LinearLayout) view.findViewById(R.id.hk_click);
        hkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {


                    Intent intent = new Intent(getActivity(), MyCatalogueActivity.class);
                    startActivity(intent);


                } else {


                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * Questionnaire row: opens MyQuestionActivity behind the login gate.
     */
    private void wjClick(final View view) {
        wjLayout = (LinearLayout) view.findViewById(R.id.wj_click);
        wjLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Map data = new UserSharedHelper().read();
                String token = (String) data.get("token");
                String lang = (String) data.get("lang");

                if (!"".equals(token) && token != null) {
                    Intent intent = new Intent(getActivity(), MyQuestionActivity.class);
                    startActivity(intent);
                } else {

                    if ("1".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    if ("2".equals(lang)) {
                        Toast.makeText(getContext(), R.string.toast_nologin, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginEngActivity.class);
                        startActivity(intent);
                    }

                }


            }
        });
    }

    /**
     * About row: the only handler with no token check and no storage read; it opens
     * AboutUsActivity every time.
     */
    private void gyClick(final View view) {
        gyLayout = (LinearLayout) view.findViewById(R.id.gy_click);
        gyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);

            }
        });
    }


    /**
     * Inner, non-static task, so it can write the fragment's fields and views. Its string
     * arguments are ignored. doInBackground runs off the main thread and returns either the
     * reply's JSON text or "err"; onPostExecute runs on the main thread and updates the header.
     */
    public class GetUserTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {

            try {


                // The request is posted with an empty parameter map.
                HashMap<String, String> params = new HashMap<String, String>();

                // Assigns the outer field from the background thread; the value returned below is
                // what reaches onPostExecute.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo.example/user", params);

                System.out.println("jsonObject========" + jsonObject);


            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the request returns "err". onPostExecute then fails to
                // parse "err" as a JSON object, logs the JSONException, and leaves the header
                // unchanged.
                return "err";
            }


            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            // Logs the raw result under a literal tag before parsing it.
            Log.i("登录请求完成", result);

            try {
                JSONObject jsonObject = new JSONObject(result);

                // optString turns a numeric 200 into "200", so the check matches the code whether
                // the server sends it as a number or as a string. A missing code yields "" and
                // skips the update.
                if (jsonObject.optString("code").equals("200")) {
                    // data must be a JSON array. get(0) throws JSONException when the array is
                    // empty, and the catch below absorbs it without touching the header.
                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                    Object o = jsonArray.get(0);
                    JSONObject jsonObject1 = (JSONObject) o;


                    // optString returns "" for a missing key, so each of these fields ends up as
                    // an empty string rather than null when the server omits it.
                    identityNum = jsonObject1.optString("identityNum");
                    head = jsonObject1.optString("head");
                    nickName = jsonObject1.optString("nickName");
                    identityStr = jsonObject1.optString("identityStr");

                    // This path always shows the brackets, even when identityStr is empty. The
                    // stored-data path hides them in that case.
                    personal_username.setText(nickName);
                    personal_sf.setText("(");
                    sf_end.setText(")");
                    personal_sf_text.setText(identityStr);


                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop().placeholder(R.mipmap.not_login)
                            .error(R.mipmap.not_login)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(new GlideRoundTransform(25));

                    // An empty head falls back to the bundled logged-in avatar; otherwise the URL
                    // is loaded with the same rounded, disk-uncached options used elsewhere.
                    if (head.equals("") || head == null) {
                        Glide.with(getContext()).load(R.mipmap.personal_head_login_img).apply(requestOptions).into(personal_head);

                    } else {
                        Glide.with(getContext()).load(head).apply(requestOptions).into(personal_head);

                    }


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
