package com.ellevo.mathematics;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MainActivity extends Activity {
    public static final class MathView extends View {
        record Hit(RectF rect, Runnable action) {}
        final ArrayList<Hit> hits = new ArrayList<>();
        final ProgressStore store; String screen, pin = "", answer = "", pinTarget = "report"; int selectedGrade;
        int selectedAvatar; 
        List<Curriculum.Task> tasks = Collections.emptyList(); Curriculum.Lesson lesson; Curriculum.Task lastTask; int q, score;
        Curriculum.Skill skill; long began, secretAt; int secretTaps;
        float vh, sc, lastTouchY, touchDownY, profileScroll, profileContentBottom, rewardsScroll, rewardsContentBottom;
        final HashMap<String, Float> pageScrolls;
        boolean touchMoved, serviceMode;
        /**
         * Backspace drops the last digit and digits stop at four; on the fourth digit the PIN is
         * checked at once.
         */
        void pinTap(String k){if(k.equals("⌫")){if(!pin.isEmpty())pin=pin.substring(0,pin.length()-1);}else if(pin.length()<4)pin+=k;
 // When no parent PIN is stored yet, the first four digits entered become the PIN.
 if(pin.length()==4){if(!store.hasParentPin()){ 
// The early returns skip invalidate because go() already redraws; a wrong PIN clears the entry.
store.saveParentPin(pin); go(pinTarget); return; } else if(store.matchesParentPin(pin)){go(pinTarget);return;} else{pin="";Toast.makeText(getContext(),"PIN-код не подошёл",0).show();}} invalidate(); }
        void addProfile(){LinearLayout box=new LinearLayout(getContext());box.setOrientation(1);box.setPadding(28,8,28,0);
            EditText n=new EditText(getContext());n.setHint("Имя ребёнка");Spinner gr=new Spinner(getContext());gr.setAdapter(new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item,new String[]{"1 класс","2 класс","3 класс","4 класс"}));
            box.addView(n);box.addView(gr);new AlertDialog.Builder(getContext()).setTitle("Новый профиль").setView(box)
                    .setNegativeButton("Отмена",null).setPositiveButton("Добавить",(d,w)->{String x=n.getText().toString().trim();
                        // Spinner positions are 0-based, so position 0 means grade 1; a blank name
                        // falls back to a default.
                        store.addProfile(x.isEmpty()?"Ученик":x,gr.getSelectedItemPosition()+1);selectedGrade=gr.getSelectedItemPosition()+1;go("diagnosticIntro");}).show();}
        /**
         * The proposed next grade is capped at 4.
         */
        void checkSchoolYear(){ if(store.needsSchoolYearConfirmation()){selectedGrade=Math.min(4,store.grade()+1);go("schoolYear");}}
        void go(String s){ if(s.equals("profiles")||s.equals("profileEdit")){selectedGrade=store.grade();selectedAvatar=store.avatar();}
            // Scroll offsets reset only on a real screen change, so re-entering the current screen
            // keeps its position.
            if(!s.equals(screen)){ if(s.equals("profiles"))profileScroll=0; if(s.equals("rewards"))rewardsScroll=0; pageScrolls.put(s,0f); } screen=s;began=SystemClock.uptimeMillis();syncSystemBars();invalidate(); }
        /**
         * Returning false leaves the back press to the caller on the root screens.
         */
        boolean goBack(){ if(screen.equals("title")||screen.equals("home"))return false;
            if(Set.of("report","settings","profileEdit","pin").contains(screen))go("profiles");
            else if(screen.equals("profiles"))go("home"); else go(store.onboarded()?"home":"title"); return true; }
        void syncSystemBars(){Activity a=(Activity)getContext();
            boolean pale=Set.of("home","explanation","lesson","feedback","profileEdit","report","settings")
                    .contains(screen);
            a.getWindow().setStatusBarColor(C(pale?"#EAF7FF":"#128FEF"));a.getWindow().setNavigationBarColor(Color.WHITE);
            a.getWindow().getDecorView().setSystemUiVisibility((pale?View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR:0)|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);}
        boolean debugBuild(){return (getContext().getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;}
        @Override
        public boolean onTouchEvent(MotionEvent e){float rawX=e.getX()/sc, rawY=e.getY()/sc, x=(rawX-215)/1.075f+215;
            // map the touch back through the 1.075 content zoom centred at x = 215
            float y=rawY/1.075f;
            if(e.getAction()==MotionEvent.ACTION_DOWN){lastTouchY=y;touchDownY=y;touchMoved=false;return true;}
            if(e.getAction()==MotionEvent.ACTION_MOVE){float dy=y-lastTouchY;boolean scrollable=screen.equals("profiles")||screen.equals("rewards")||genericScrollable();
                // Movement over 5 units on a scrollable screen turns the gesture into a drag.
                if(scrollable&&Math.abs(y-touchDownY)>5)touchMoved=true;
                // Scroll stays between 0 and the content overflow; with content bottom 900 and vh
                // 800 the maximum is 900 - 704 = 196.
                if(screen.equals("profiles"))profileScroll=Math.max(0,Math.min(Math.max(0,profileContentBottom-(vh-96)),profileScroll-dy));
                else if(screen.equals("rewards"))rewardsScroll=Math.max(0,Math.min(Math.max(0,rewardsContentBottom-(vh-96)),rewardsScroll-dy));
                else if(genericScrollable())pageScrolls.put(screen,Math.max(0,Math.min(pageScrollMax(),pageScroll()-dy)));
                lastTouchY=y;if(touchMoved)invalidate();return true;}
            if(e.getAction()!=MotionEvent.ACTION_UP)return true;
            // A drag never fires a hit action.
            if(touchMoved)return true;
            if(serviceMode&&x>330&&y<145){preview();return true;}
            // four quick taps in the top-right corner of a debug build turn on the service mode
            if(!serviceMode&&debugBuild()&&x>405&&y<32){long now=SystemClock.uptimeMillis();if(now-secretAt>2500)secretTaps=0;secretAt=now;if(++secretTaps>=4){secretTaps=0;ensureProfile();serviceMode=true;Toast.makeText(getContext(),"Сервисный режим включён. Нажимайте в этом углу для смены экрана.",1).show();invalidate();}return true;}
            // Taps on the bottom navigation bar use screen coordinates; other taps are shifted
            // into the scrolled page.
            float hitY=genericScrollable()&&!(hasBottomNavigation()&&y>vh-82)?y-16+pageScroll():y;
            // The search runs backwards so the last registered hit wins, and only one action runs.
            for(int i=hits.size()-1;i>=0;i--)if(hits.get(i).rect().contains(x,hitY)){hits.get(i).action().run();break;}
            return true;}
        void preview(){String[] s={"title","setup","diagnosticIntro","diagnostic","diagnosticResult","home","preparing",
            "explanation","lesson","feedback","completion","map","rewards","review","reviewEmpty","profiles","profileEdit","pin",
            "report","settings","schoolYear","offline"};
            if(tasks.isEmpty()){selectedGrade=store.grade();prepareDiagnostic();var skills=Curriculum.skills(store.grade());skill=skills.get(Math.min(2,skills.size()-1));lesson=Curriculum.nextLesson(skill,Collections.emptySet());q=0;
                lastTask=tasks.get(0);answer="54";score=8;}
            // An unknown screen gives index -1, which wraps to s[0].
            int i=Arrays.asList(s).indexOf(screen);go(s[(i+1+s.length)%s.length]);}
        void debugOpen(String target){serviceMode=true;selectedGrade=store.grade();
            if(tasks.isEmpty()){prepareDiagnostic();var skills=Curriculum.skills(store.grade());skill=skills.get(Math.min(2,skills.size()-1));lesson=Curriculum.nextLesson(skill,Collections.emptySet());q=0;
                lastTask=tasks.get(0);answer="54";score=8;}go(target);}
    }
}
