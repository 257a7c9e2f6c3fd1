package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class MainActivity extends Activity {
    public static final class MathView extends View {
 
        boolean serviceMode, review;
        float mapContentBottom, rewardsContentBottom, reviewContentBottom;
        float vh, rewardsScroll;
        int selectedGrade;

        final Bitmap iconMap;
        final Bitmap iconTrophy;
        final Bitmap iconReview;
        final Bitmap iconGift;

        final ProgressStore store;
  
        String screen;

  void map(Canvas c){
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Карта знаний",215,55,25,-1,true);
   grad(c,28,74,402,126,19,-218103809,-387123713);
   for(int i=1;i<=4;i++){
    // Copy the loop counter into g because the tap lambda can only capture an effectively final
    // local. Tabs start 91 px apart at x = 34, 125, 216 and 307.
    float l=(i-1)*91+34; int g=i;
    if(g==selectedGrade) grad(c,l,80,l+78,121,16,C("#8551EE"),C("#5C31D8"));
    text(c,g+" класс",l+39,106,15,g==selectedGrade?-1:C("#252B5F"),true);
    // Tap areas are registered while drawing, so a tap changes selectedGrade and redraws with the
    // new grade highlighted.
    hit(l,78,l+80,124,()->{selectedGrade=g; invalidate();});
   }
   int points=store.masteryPoints(selectedGrade),mastered=store.masteredSkills().size();
   grad(c,28,143,402,273,22,C("#6042DE"),C("#1687DE"));
   left(c,"Программа "+selectedGrade+" класса",48,178,23,-1,true);
   // Points run on a 0..1000 scale, so 550 points shows as 55%.
   left(c,points/10+"% освоено",48,216,21,-1,true);
   // The fill spans the 334 px track from x = 48. For example, 550 points ends at 48 + 0.55 × 334
   // ≈ 231.7. Points are not clamped, so values above 1000 extend the fill past the track.
   round(c,48,228,382,238,5,Color.argb(85,255,255,255)); round(c,48,228,points/1000f*334+48,238,5,Color.WHITE);
   text(c,mastered+" "+ruCount(mastered,"тема","темы","тем"),105,260,15,C("#D9FFE8"),true);
   text(c,store.reviewCount()+" повторить",225,260,15,C("#FFE4CE"),true);
   text(c,"12 впереди",342,260,15,C("#E0EEFF"),true);
   left(c,"Твой маршрут",32,315,23,-1,true);
   String[] names={"Сложение и вычитание","Умножение и деление","Текстовые задачи","Величины и измерения"};
   String[] st={"Освоено","Изучаем сейчас","Нужно повторить","Впереди"};
   int[] col={C("#178D4A"),C("#6740D8"),C("#D96520"),C("#386EAD")};
   int[] a={C("#BCEFD0"),C("#D9CCFA"),C("#FFD7B8"),C("#C9E5F7")};
   int[] b={C("#DDF7E8"),C("#ECE5FC"),C("#FFEAD8"),C("#E1EFF9")};
   // Cards are 84 px tall on a 95 px step. After four cards t = 334 + 4 × 95 = 714.
   float t=334;
   for(int i=0;i<4;i++){
    grad(c,28,t,402,t+84,20,a[i],b[i]); round(c,44,t+17,94,t+67,17,Color.argb(207,255,255,255));
    text(c,String.valueOf(i+1),69,t+51,22,col[i],true);
    left(c,names[i],112,t+33,19,C("#101657"),true); left(c,st[i],112,t+63,16,col[i],true);
    if(i==1) progress(c,304,t+56,374,0.55f,C("#6740D8"));
    t+=95;
   }
   grad(c,28,t+4,402,t+72,20,C("#304FC7"),C("#7036D8"));
   text(c,"Следующая цель",104,t+31,15,C("#D9E7FF"),true);
   left(c,"Закрепить текущую тему",48,t+57,18,-1,true);
   text(c,"→",365,t+49,25,-1,true);
   // Content ends at the goal card's bottom (t + 72) plus a 20 px margin, which is 806 here.
   mapContentBottom=t+92; nav(c,1);
   }

  void mini(Canvas c,float cx,float cy,String val,String lab,int col){
   text(c,val,cx,cy-8,21,col,true); centerWrap(c,lab,cx,cy+13,90,11,C("#5E6485"),false,13,2);
   }

  String ruCount(int n,String one,String few,String many){
   // Picks the Russian plural form. 11..19 always take the many form. Otherwise the last digit
   // decides: 1 takes one (21 → one), 2..4 takes few (22 → few), and everything else, including 0,
   // takes many.
   int m=Math.abs(n)%100,d=m%10; if(m>10&&m<20)return many; if(d==1)return one; if(d>=2&&d<=4)return few; return many;
   }

  void rewards(Canvas c){
   // Content is shifted up by the scroll offset and clipped between the header and the nav bar.
   // The save is needed so that restore removes the clip before the fixed header is drawn.
   bg(c,true); float dy=-rewardsScroll; c.save(); c.clipRect(0,78,430,vh-82);
   mascot(c,93,145+dy,0.72f,0); grad(c,158,96+dy,402,187+dy,25,C("#E5F7FF"),C("#E9E2FF"));
   centerWrap(c,store.name()+", коллекция растёт!",280,129+dy,205,19,C("#101657"),true,24,2);
   // Each lesson is worth 4 stars. The badge count is capped at 8.
   int stars=store.lessons()*4,badges=Math.min(8,store.lessons());
   grad(c,28,211+dy,144,292+dy,21,C("#FFE1AA"),C("#FFF1D6")); text(c,String.valueOf(stars),86,249+dy,25,C("#D87312"),true); text(c,ruCount(stars,"звезда","звезды","звёзд"),86,277+dy,15,C("#8C531C"),true);
   grad(c,157,211+dy,273,292+dy,21,C("#D8F5E4"),C("#ECFAF2")); text(c,String.valueOf(store.streak()),215,249+dy,25,C("#178D4A"),true); text(c,ruCount(store.streak(),"день","дня","дней")+" подряд",215,277+dy,15,C("#28704A"),true);
   grad(c,286,211+dy,402,292+dy,21,C("#E3D8FF"),C("#F1ECFF")); text(c,String.valueOf(badges),344,249+dy,25,C("#6335D8"),true); text(c,ruCount(badges,"награда","награды","наград"),344,277+dy,15,C("#5E4A8B"),true);
   left(c,"Твои награды",32,340+dy,25,-1,true);
   rewardBadge(c,28,362+dy,207,520+dy,iconTrophy,"Мастер сложения",C("#E89A16"));
   rewardBadge(c,223,362+dy,402,520+dy,iconGift,"Три дня подряд",C("#1684D8"));
   rewardBadge(c,28,536+dy,207,694+dy,iconMap,"Первый маршрут",C("#6740D8"));
   rewardBadge(c,223,536+dy,402,694+dy,iconReview,"Сам нашёл ошибку",C("#23A95A"));
   grad(c,28,718+dy,402,843+dy,24,C("#3D54CF"),C("#7137D8")); left(c,"Следующая награда",52,755+dy,20,-1,true);
   left(c,"Неделя в ритме",52,789+dy,18,C("#E8E5FF"),true); asset(c,iconGift,355,770+dy,62);
   // The fill covers 3/7 of the 320 px track, about 137.1 px, to match the "3 из 7" label.
   round(c,52,810+dy,372,820+dy,5,Color.argb(85,255,255,255)); round(c,52,810+dy,52+320*3/7f,820+dy,5,Color.WHITE);
   // This is the unscrolled content extent, so it does not include dy.
   text(c,"3 из 7 дней",212,839+dy,15,C("#E8E5FF"),true); rewardsContentBottom=865;
   // Drawn after restore so the header and nav stay fixed and unclipped while the content scrolls.
   c.restore(); circle(c,"‹",38,46,17,()->go("home")); text(c,"Награды",215,55,25,-1,true); nav(c,1);
   }


  void rewardBadge(Canvas c,float l,float t,float r,float b,Bitmap image,String title,int accent){
   round(c,l,t,r,b,24,light(accent)); asset(c,image,(l+r)/2,t+57,76); centerWrap(c,title,(l+r)/2,t+116,r-l-20,16,C("#101657"),true,20,2);
   }

  void badge(Canvas c,float l,float t,float r,float b,String emoji,String name,int accent){
   round(c,l,t,r,b,20,light(accent)); icon(c,emoji,(l+r)/2,t+42,27,accent); centerWrap(c,name,(l+r)/2,t+87,r-l-20,14,C("#101657"),true,17,2);
   }

  void review(Canvas c){
   // The empty screen shows when no review is due. The exception is service mode with the review
   // screen open, which forces the full layout.
   boolean empty=(!serviceMode||!screen.equals("review"))&&store.dueReviewID()==null;
   if(empty){reviewEmpty(c); return;}
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Повторение",215,55,25,-1,true); circle(c,"i",392,46,17,this::showReviewInfo); mascot(c,91,140,0.68f,time()*0.5f);
   grad(c,154,91,402,181,24,C("#E3F6FF"),C("#EAE3FF")); centerWrap(c,"Пора освежить знания",278,125,205,19,C("#101657"),true,24,2);
   grad(c,28,200,207,272,20,C("#DCCFFF"),C("#EEE8FF")); text(c,"8 минут",117,234,22,C("#5F32D6"),true); text(c,"неспешно",117,259,15,C("#65598B"),true);
   grad(c,223,200,402,272,20,C("#CDEEFF"),C("#E5F6FF")); text(c,"3 задания",312,234,22,C("#1670C2"),true); text(c,"коротко",312,259,15,C("#4D6E8D"),true);
   left(c,"Сегодня повторим",32,316,23,-1,true); reviewRow(c,28,334,"1","Таблица умножения","По расписанию",C("#6740D8"));
   reviewRow(c,28,424,"2","Текстовые задачи","Закрепим трудное место",C("#D96520")); reviewRow(c,28,514,"3","Единицы длины","Проверим результат",C("#2878B8"));
   grad(c,28,616,402,672,19,C("#334FCB"),C("#7138DB")); text(c,"Ошибаться можно — мы всё разберём",215,651,16,-1,true);
   button(c,"Начать повторение  →",30,690,400,746,this::startLesson); reviewContentBottom=764; nav(c,2);
   }

  void reviewEmpty(Canvas c){
   bg(c,true); circle(c,"‹",38,46,17,()->go("home")); text(c,"Повторение",215,55,25,-1,true); circle(c,"i",392,46,17,this::showReviewInfo);
   mascot(c,215,151,0.82f,time()*0.45f); grad(c,28,241,402,438,25,C("#D9F4FF"),C("#E8E1FF"));
   text(c,"На сегодня всё повторено",215,281,23,C("#1547C8"),true);
   centerWrap(c,"Знания закреплены. Новое повторение появится тогда, когда будет нужно.",215,321,318,17,C("#465579"),false,23,3);
   grad(c,52,389,378,426,16,C("#6240D8"),C("#287ED8")); text(c,"Ближайшее — через 2 дня",215,414,17,Color.WHITE,true);
   grad(c,28,453,402,541,22,C("#CFF4DE"),C("#E8FAEF")); round(c,48,471,98,521,17,Color.argb(207,255,255,255)); text(c,"✓",73,505,23,C("#178D4A"),true);
   wrapMiddle(c,"Мы напомним в нужный день",120,497,248,18,C("#17683E"),true,22,2);
   button(c,"Перейти к занятиям  →",30,566,400,624,()->go("home")); grad(c,28,648,402,720,21,C("#334FCB"),C("#7138DB"));
   text(c,"А сейчас можно двигаться дальше",215,678,16,C("#DDE7FF"),true); text(c,"Выбери новую тему на главной",215,705,18,Color.WHITE,true);
   reviewContentBottom=738; nav(c,2);
   }

  void reviewRow(Canvas c,float l,float t,String n,String title,String sub,int accent){
   grad(c,l,t,402,t+82,20,light(accent),C("#F5F7FF")); round(c,l+16,t+16,l+68,t+68,17,Color.argb(207,255,255,255)); text(c,n,l+42,t+51,21,accent,true);
   left(c,title,l+86,t+33,19,C("#101657"),true); left(c,sub,l+86,t+62,15,accent,true);
   }
    }
 
}
