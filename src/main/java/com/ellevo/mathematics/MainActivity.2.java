package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import java.util.Set;

public class MainActivity extends Activity {

    public static final class MathView extends View {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        final ProgressStore store;
        String screen;
        float vh; boolean deferNavigation; final boolean motion; int q, score, deferredNavigation, selectedGrade, selectedAvatar;
        final Bitmap mascotWaving;
        final Bitmap mascotTeaching;
        final Bitmap mascotCelebrating;
        final Bitmap mascotStudying;
        final Bitmap iconHome;
        final Bitmap iconMap;
        final Bitmap iconTrophy;
        final Bitmap iconReview;
        final Bitmap iconProfile;
        final Bitmap iconProfileGirl;
        final Bitmap iconSettings;
        final Bitmap iconReport;
        final Bitmap iconBackpack;
        final Bitmap iconLock;
        final Bitmap iconOffline;

        /**
         * Draws the track first, then the fill on top. The value is clamped to 0..1, so with l=20,
         * r=220, v=0.25 the fill ends at x=70.
         */
        void progress(Canvas x, float l, float t, float r, float v, int col){round(x,l,t,r,t+9,5,C("#DDE5F2"));round(x,l,t,l+(r-l)*Math.max(0,Math.min(1,v)),t+9,5,col);}
        /**
         * The shadow is cleared before the glyph is drawn so the text gets no shadow. A bitmap is
         * drawn at 2.35×r, slightly wider than the 2r disc it replaces.
         */
        void icon(Canvas x,String g,float cx,float cy,float r,int c){Bitmap b=assetFor(g);if(b!=null){asset(x,b,cx,cy,r*2.35f);return;}p.setShadowLayer(7,0,3,0x22002F70);grad(x,cx-r,cy-r,cx+r,cy+r,r,light(c),c);p.clearShadowLayer();text(x,g,cx,cy+r*.28f,r*.82f,Color.WHITE,true);}
        /**
         * Brightens each channel by 65, capped at 255. For example, #7133ED becomes
         * rgb(178,116,255).
         */
        int light(int c){return Color.rgb(Math.min(255,Color.red(c)+65),Math.min(255,Color.green(c)+65),Math.min(255,Color.blue(c)+65));}
        void header(Canvas x,String title,Runnable r){circle(x,"‹",38,42,25,r);text(x,title,215,51,27,Color.WHITE,true);}
        /**
         * Segment width shares the span minus the gaps. For example, l=20, r=410, total=5 gives
         * (390−16)/5 = 74.8.
         */
        void segmented(Canvas x,float l,float t,float r,int total,int done){float gap=4,w=(r-l-gap*(total-1))/total;for(int i=0;i<total;i++){float a=l+i*(w+gap);grad(x,a,t,a+w,t+11,6,i<done?C("#FFD94B"):0xB8D7E7FF,i<done?C("#FF8A1F"):0x88FFFFFF);}}

        /**
         * While deferNavigation is set, this only records the selected tab and draws nothing. An
         * index outside 0..3 highlights no tab.
         */
        void nav(Canvas x, int s){if(deferNavigation){deferredNavigation=s;return;}float t=vh-76;card(x,12,t,418,vh-7);String[] n={"Главная","Занятия","Повторение","Профиль"};
        Bitmap[] navIcons={iconHome,iconMap,iconReview,selectedAvatar==1?iconProfileGirl:iconProfile};
        // The first two tabs both lead to "home".
        Runnable[] a={()->go("home"),()->go("home"),MathView.this::openReview,()->go("profiles")};
        // Tab centres are 107 apart and each hit zone is 94 wide, so neighbouring zones never
        // overlap.
        for(int i=0;i<4;i++){float cx=55+i*107;float navIconSize=i==s?36:31;int nc=C(i==s?"#6528EB":"#8793AB");if(i==s)round(x,cx-31,t+5,cx+31,t+39,17,C("#EEE8FF"));asset(x,navIcons[i],cx,t+23,navIconSize);text(x,n[i],cx,t+58,10.5f,nc,i==s);hit(cx-47,t,cx+47,vh,a[i]);}}

        /**
         * Glyphs without a bitmap return null, which makes icon draw a gradient disc with the
         * glyph instead.
         */
        Bitmap assetFor(String g){return switch(g){case "▰"-> iconBackpack;case "⚙"-> iconSettings;case "🏆"-> iconTrophy;case "▧"-> iconMap;case "⟳"-> iconReview;case "▥"-> iconReport;case "●"-> selectedAvatar==1?iconProfileGirl:iconProfile;case "🔒"-> iconLock;case "✈"-> iconOffline;default->null;};}

        /**
         * Draws nothing when the bitmap is null. Alpha is forced to 255 because the shared paint
         * keeps the alpha of the last colour set, and a bitmap drawn through it would inherit
         * that.
         */
        void asset(Canvas x,Bitmap b,float cx,float cy,float size){
            if(b==null)return;
            track(cy+size/2);
            p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);
            x.drawBitmap(b,null,new RectF(cx-size/2,cy-size/2,cx+size/2,cy+size/2),p);
            p.setAlpha(255);
        }
        void assetRect(Canvas x,Bitmap b,float l,float t,float r,float bottom){if(b==null)return;track(bottom);p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);x.drawBitmap(b,null,new RectF(l,t,r,bottom),p);p.setAlpha(255);}
        /**
         * Pose follows the current screen; any screen not listed keeps the waving pose. With
         * motion off, every offset is 0 and the scale is 1, so the mascot is static. The
         * transforms sit between save and restore so they don't leak into later drawing.
         */
        void mascot(Canvas x, float cx,float cy,float s,float ph){Bitmap pose=mascotWaving;if(Set.of("explanation","diagnostic","feedback","schoolYear").contains(screen))pose=mascotTeaching;else if(Set.of("diagnosticResult","completion","rewards").contains(screen))pose=mascotCelebrating;else if(Set.of("preparing","offline","review","reviewEmpty").contains(screen))pose=mascotStudying;float w=128*s,h=128*s;float bob=motion?wave(4.2f)*5.2f:0f,sway=motion?wave(5.3f)*6.5f:0f,rot=motion?wave(5.3f)*2f:0f,scale=motion?1+wave(3.9f)*.012f:1;x.save();x.translate(sway,bob);x.rotate(rot,cx,cy);x.scale(scale,scale,cx,cy);p.setAlpha(255);p.setFilterBitmap(true);p.setDither(true);x.drawBitmap(pose,null,new RectF(cx-w/2,cy-h/2,cx+w/2,cy+h/2),p);p.setAlpha(255);x.restore();}
        void key(Canvas x,float l,float t,String s){grad(x,l,t,l+18,t+18,5,C("#9A68FF"),C("#5631DC"));text(x,s,l+9,t+13,9,Color.WHITE,true);}
        void floaters(Canvas x){text(x,"+",44,185+wave(7)*12,42,C("#C78EFF"),true);text(x,"×",383,260-wave(8)*9,35,C("#FF7E21"),true);text(x,"7",62,350-wave(9)*7,31,0x77FFFFFF,true);text(x,"÷",365,122+wave(10)*7,30,C("#FFBE25"),true);}
        void title(Canvas x){bg(x,true);floaters(x);mascot(x,215,218,2.38f,time()*2.1f);text(x,"МАТЕМАТИКА — ЭТО",215,432,23,Color.WHITE,true);text(x,"ПРИКЛЮЧЕНИЕ!",215,482,42,Color.WHITE,true);text(x,"Решай задачи, находи",215,529,21,Color.WHITE,true);text(x,"закономерности",215,559,21,Color.WHITE,true);text(x,"и открывай новые знания",215,589,21,Color.WHITE,true);p.setShadowLayer(14,0,7,0x55002475);round(x,24,vh-121,406,vh-51,35,Color.WHITE);p.clearShadowLayer();text(x,"Начать приключение   ➜",215,vh-77,22,C("#2447CF"),true);hit(24,vh-121,406,vh-49,()->go("setup"));text(x,"✓  Полная программа 1–4 классов",215,vh-18,15,Color.WHITE,true);}

        void setup(Canvas x){bg(x,true);setupDecor(x);floaters(x);mascot(x,215,132,1.45f,time()*1.4f);text(x,"Привет!",215,246,39,Color.WHITE,true);text(x,"Давай познакомиться",215,284,30,Color.WHITE,true);
            setupPanel(x,36,306,394,438);asset(x,iconProfile,101,372,108);
            // The default name "Ученик" is replaced on screen by a sample name rather than shown.
            p.setColor(0x55A7A5D8);x.drawRoundRect(158,326,160,418,1,1,p);left(x,"Как тебя зовут?",174,352,20,C("#101657"),true);round(x,166,366,375,422,16,C("#F4F4FF"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.5f);p.setColor(C("#D8D1FF"));x.drawRoundRect(166,366,375,422,16,16,p);p.setStyle(Paint.Style.FILL);wrapMiddle(x,store.name().equals("Ученик")?"Миша":store.name(),184,394,172,22,C("#101657"),true,23,2);hit(164,364,377,425,this::askName);
            setupPanel(x,36,454,394,692);icon(x,"▰",82,492,23,C("#7133ED"));text(x,"В каком ты классе?",243,500,22,C("#101657"),true);
            // Grades fill a 2×2 grid. Grade 3 gives row 1, col 0, so l=55 and t=583. grade is
            // copied into a local so the click lambda keeps its own value.
            for(int i=1;i<=4;i++){int row=(i-1)/2,col=(i-1)%2;float l=55+col*165,t=521+row*62;int grade=i;if(i==selectedGrade){grad(x,l,t,l+155,t+50,17,C("#FFB22B"),C("#FF7918"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(2.5f);p.setColor(C("#6A34E9"));x.drawRoundRect(l,t,l+155,t+50,17,17,p);p.setStyle(Paint.Style.FILL);round(x,l+10,t+9,l+42,t+41,16,Color.WHITE);text(x,"✓",l+26,t+33,16,C("#5B2BE4"),true);text(x,grade+" класс",l+101,t+33,18,Color.WHITE,true);}else{round(x,l,t,l+155,t+50,17,C("#F3F4FF"));p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.2f);p.setColor(C("#DED9FF"));x.drawRoundRect(l,t,l+155,t+50,17,17,p);p.setStyle(Paint.Style.FILL);text(x,grade+" класс",l+77,t+33,18,C("#101657"),true);}hit(l,t,l+155,t+53,()->{selectedGrade=grade;invalidate();});}
            centerWrap(x,"Мы подберём задания по твоей программе",215,662,282,15,C("#5F66A0"),true,19,2);
            // The profile is ensured before moving to the diagnostic intro.
            p.setShadowLayer(14,0,7,0x55002475);grad(x,43,718,387,786,34,0xF7FFFFFF,0xEDF1F4FF);p.clearShadowLayer();text(x,"Продолжить",190,762,23,C("#2447CF"),true);grad(x,327,726,378,777,25,C("#8A39F7"),C("#3E22D7"));text(x,"→",352,761,25,Color.WHITE,true);hit(43,716,387,789,()->{ensureProfile();go("diagnosticIntro");});}

        void diagnosticIntro(Canvas x){bg(x,true);diagnosticDecor(x);mascot(x,215,130,1.64f,.2f);text(x,"Давай узнаем,",215,271,38,Color.WHITE,true);text(x,"что ты уже умеешь",215,316,38,C("#C9F5FF"),true);
            diagnosticFact(x,338,419,0,"Всего 12 коротких заданий");
            diagnosticFact(x,429,510,1,"Отвечай спокойно, без спешки");
            diagnosticFact(x,520,615,2,"Ошибки помогут выбрать, что потренировать");
            p.setShadowLayer(12,0,6,0x35001E70);grad(x,25,627,405,697,24,C("#FFE6A7"),C("#FFC875"));p.clearShadowLayer();diagnosticHeart(x,74,662);wrapMiddle(x,"Оценок не будет — это не контрольная",122,660,254,20,C("#8A3D12"),true,24,2);
            text(x,"Займёт примерно 7 минут",215,731,20,Color.WHITE,true);
            // The diagnostic is prepared, and q and score are reset, before the screen changes, so
            // every run starts from the first task with zero points.
            p.setShadowLayer(14,0,7,0x55002475);grad(x,27,751,403,821,35,Color.WHITE,C("#EEF3FF"));p.clearShadowLayer();text(x,"Начать диагностику",196,795,22,C("#233BC8"),true);grad(x,329,760,390,812,27,C("#9140FA"),C("#4321DA"));text(x,"→",359,797,28,Color.WHITE,true);hit(27,749,403,823,()->{prepareDiagnostic();q=0;score=0;go("diagnostic");});}

        /**
         * Uses its own Paint so the colours set here don't change the shared paint.
         */
        void diagnosticDecor(Canvas x){Paint d=new Paint(Paint.ANTI_ALIAS_FLAG);d.setColor(0x292CEBFF);x.drawCircle(32,145,112,d);d.setColor(0x24593BFF);x.drawCircle(414,232,96,d);text(x,"3",57,131,44,C("#6CE8FF"),true);text(x,"×",45,231,39,C("#B997FF"),true);text(x,"÷",374,126,38,C("#FFC43A"),true);text(x,"6",388,246,42,0x887DEAFF,true);}
        /**
         * type 0 and 1 pick their own colours and picture. Any other value gets the third style
         * and a smaller 20px text.
         */
        void diagnosticFact(Canvas x,float t,float b,int type,String s){int c1=C(type==0?"#E4D9FF":type==1?"#FFE8A7":"#CFF5FF"),c2=C(type==0?"#C9E8FF":type==1?"#FFD48A":"#C9F0DF"),stroke=C(type==0?"#BDA8FF":type==1?"#FFB739":"#7DD9E8");p.setShadowLayer(11,0,5,0x36001F68);grad(x,25,t,405,b,24,c1,c2);p.clearShadowLayer();p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(1.5f);p.setColor(stroke);x.drawRoundRect(25.5f,t+.5f,404.5f,b-.5f,24,24,p);p.setStyle(Paint.Style.FILL);float cy=(t+b)/2;if(type==0)diagnosticCalendar(x,79,cy);else if(type==1)diagnosticStar(x,79,cy);else diagnosticBulb(x,79,cy);wrapMiddle(x,s,127,cy,248,type==2?20:21,C("#101657"),true,25,3);}

    }
}
