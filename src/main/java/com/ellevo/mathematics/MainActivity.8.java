package com.ellevo.mathematics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MainActivity extends Activity {
public static final class MathView extends View {
String pin="";
/**
 * Shared by every draw helper, so any method that changes its style or stroke must restore it.
 */
final Paint p=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
int selectedGrade,selectedAvatar;
/**
 * profileScroll is subtracted from every scrolled y coordinate.
 */
float vh,profileScroll,profileContentBottom,profileEditContentBottom;
final ProgressStore store;
final Bitmap iconProfile,iconProfileGirl;

// Scrollable content is clipped between the fixed header and the bottom navigation bar.
void profiles(Canvas x){profileBg(x);float o=-profileScroll;x.save();x.clipRect(0,76,430,vh-82);grad(x,28,o+94,402,o+310,28,C("#6042DE"),C("#1687DE"));avatar(x,105,o+194,73,0);wrapMiddle(x,store.name(),190,o+148,185,27,-1,true,31,2);left(x,store.grade()+" класс",190,o+207,20,C("#E3EDFF"),true);round(x,188,o+225,376,o+261,17,872415231);text(x,"●  Активный профиль",282,o+249,15,-1,true);outline(x,"✎  Изменить",190,o+269,374,o+301,()->go("profileEdit"));int p=store.lessons()*4;left(x,"Сегодня",32,o+350,24,C("#101657"),true);grad(x,28,o+372,144,o+462,21,C("#D6EFFF"),C("#EAF7FF"));text(x,store.activityToday()+" / "+store.dailyGoal(),86,o+414,21,C("#176FC0"),true);text(x,"баллов",86,o+445,15,C("#4E6F8E"),true);grad(x,157,o+372,273,o+462,21,C("#D7F4E2"),C("#EBFAF1"));text(x,store.streak()+" "+ruCount(store.streak(),"день","дня","дней"),215,o+414,21,C("#178D4A"),true);text(x,"серия",215,o+445,15,C("#3E7658"),true);grad(x,286,o+372,402,o+462,21,C("#FFE1AE"),C("#FFF1D8"));text(x,String.valueOf(p),344,o+414,23,C("#D87312"),true);text(x,ruCount(p,"звезда","звезды","звёзд"),344,o+445,15,C("#80501D"),true);left(x,"Для родителей",32,o+520,24,C("#101657"),true);text(x,"PIN-код",366,o+518,14,C("#526B8C"),true);grad(x,28,o+542,402,o+620,21,C("#E2D8FF"),C("#F1ECFF"));round(x,46,o+557,96,o+607,17,-805306369);text(x,"▥",71,o+591,22,C("#6740D8"),true);left(x,"Отчёт для родителей",116,o+590,19,C("#101657"),true);text(x,"›",374,o+592,27,C("#6740D8"),true);hit(28,o+542,402,o+622,()->parent("report"));grad(x,28,o+634,402,o+712,21,C("#D5EDFF"),C("#EAF6FF"));round(x,46,o+649,96,o+699,17,-805306369);text(x,"⚙",71,o+683,21,C("#2878B8"),true);left(x,"Настройки и восстановление",116,o+681,17,C("#101657"),true);text(x,"›",374,o+684,27,C("#2878B8"),true);hit(28,o+634,402,o+714,()->parent("settings"));left(x,"Другие дети",32,o+770,24,C("#101657"),true);float y=794;for(ProgressStore.Profile q:store.profiles()){if(q.id().equals(store.activeID()))continue;grad(x,42,y+o,388,y+70+o,20,C("#E8E1FF"),C("#E4F3FF"));round(x,57,y+12+o,103,y+58+o,16,-1);text(x,"●",80,y+44+o,22,C("#6840D8"),true);left(x,q.name(),121,y+31+o,18,C("#101657"),true);left(x,q.grade()+" класс",121,y+55+o,14,C("#58708E"),false);text(x,"›",365,y+45+o,27,C("#6740D8"),true);ProgressStore.Profile pp=q;hit(42,y+o,388,y+72+o,()->switchToProfile(pp.id()));y+=82;}outline(x,"＋  Добавить ребёнка",54,y+o,376,y+60+o,this::addProfile);text(x,"У каждого ребёнка хранится свой прогресс",215,y+90+o,15,C("#4E6688"),true);profileContentBottom=y+116;x.restore();circle(x,"‹",38,46,17,()->go("home"));text(x,"Профиль",215,55,25,C("#1548D5"),true);circle(x,"⚙",392,46,17,()->parent("settings"));nav(x,3);}
/**
 * Size comes only from r, so r=73 gives a 156.95 px icon. Any selectedAvatar other than 1 shows
 * the default icon.
 */
void avatar(Canvas x,float cx,float cy,float r,int grade){boolean girl=selectedAvatar==1;asset(x,girl?iconProfileGirl:iconProfile,cx,cy,r*2.15f);}
/**
 * The tap area always ends at x=392, whatever l is.
 */
void settingRow(Canvas x,float l,float y,String glyph,String title,Runnable a){icon(x,glyph,l+20,y+24,18,C("#7133ED"));wrapMiddle(x,title,l+51,y+24,275,16,C("#101657"),true,18,2);text(x,"›",380,y+31,25,C("#7133ED"),true);hit(l,y,392,y+50,a);}
/**
 * Grade and avatar taps only change selectedGrade and selectedAvatar. The store is written only by
 * the save button, which keeps the stored name, saves the grade, then the avatar, then goes to
 * "profiles". Grades fill a 2×2 grid, so g=3 lands at l=28, y=545. The outline stroke reuses the
 * shared paint, so the style must go back to FILL before any later drawing.
 */
void profileEdit(Canvas x){bg(x,false);circle(x,"‹",38,46,17,()->go("profiles"));text(x,"Профиль ребёнка",225,55,25,C("#1548D5"),true);left(x,"Как тебя зовут?",32,112,23,C("#101657"),true);grad(x,28,130,402,196,21,C("#D8EEFF"),C("#E8E2FF"));wrapMiddle(x,store.name(),54,163,292,21,C("#101657"),true,24,2);text(x,"✎",368,171,21,C("#6740D8"),true);hit(28,128,402,198,this::askName);left(x,"Выбери аватар",32,244,23,C("#101657"),true);grad(x,28,264,207,402,23,C("#D7EEFF"),C("#EDF8FF"));asset(x,iconProfile,117,330,112);grad(x,223,264,402,402,23,C("#E1D5FF"),C("#F1ECFF"));asset(x,iconProfileGirl,313,330,112);p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(3);p.setColor(C("#6740D8"));float al=selectedAvatar==0?28:223;x.drawRoundRect(al,264,al+179,402,23,23,p);p.setStyle(Paint.Style.FILL);text(x,"✓",selectedAvatar==0?185:380,389,18,C("#178D4A"),true);hit(28,264,207,404,()->{selectedAvatar=0;invalidate();});hit(223,264,402,404,()->{selectedAvatar=1;invalidate();});left(x,"В каком ты классе?",32,458,23,C("#101657"),true);for(int g=1;g<=4;g++){int r=(g-1)/2,cl=(g-1)%2;float l=28+cl*194,y=480+r*65;grad(x,l,y,l+180,y+53,18,C(g==selectedGrade?"#7350DF":"#E3F1FA"),C(g==selectedGrade?"#4F2CC8":"#EDF6FC"));text(x,g+" класс",l+90,y+34,18,g==selectedGrade?-1:C("#101657"),true);int id=g;hit(l,y,l+180,y+55,()->{selectedGrade=id;invalidate();});}grad(x,28,628,402,718,22,C("#D2F4DF"),C("#EAF9F0"));round(x,48,648,98,698,17,-805306369);text(x,"✓",73,682,23,C("#178D4A"),true);wrapMiddle(x,"У каждого ребёнка хранится отдельный прогресс",120,673,248,16,C("#17683E"),true,21,3);button(x,"Сохранить профиль  →",30,748,400,808,()->{store.profile(store.name(),selectedGrade);store.avatar(selectedAvatar);go("profiles");});text(x,"Удалить профиль",215,838,15,C("#8A6780"),true);hit(126,814,304,858,this::confirmDeleteProfile);profileEditContentBottom=862;}
/**
 * Only as many squares are filled as pin has characters, and any length of four or more fills all
 * four. The reset link is shown and tappable only once a parent PIN exists.
 */
void pinScreen(Canvas x){bg(x,false);circle(x,"×",38,46,17,()->go("profiles"));grad(x,28,92,402,286,27,C("#6042DE"),C("#1687DE"));icon(x,"🔒",215,151,35,-1);text(x,store.hasParentPin()?"Вход для родителей":"Защитим разделы",215,208,26,-1,true);centerWrap(x,store.hasParentPin()?"Введите четыре цифры, чтобы открыть отчёт и настройки":"Придумайте четыре цифры для входа в родительские разделы",215,244,320,17,C("#E2EBFF"),false,22,3);text(x,store.hasParentPin()?"Введите PIN-код":"Создайте PIN-код",215,329,21,C("#101657"),true);for(int i=0;i<4;i++){round(x,146+i*46,352,174+i*46,380,14,C(i<pin.length()?"#6540D8":"#D9E4F1"));if(i<pin.length())x.drawCircle(160+i*46,366,5,paint(-1));}pinKeys(x,58,411);if(store.hasParentPin()){text(x,"Забыли PIN-код?",215,725,16,C("#1769D8"),true);hit(128,698,302,742,this::confirmResetPin);}grad(x,36,752,394,820,20,C("#D8EEFF"),C("#E8E3FF"));text(x,"Детские занятия доступны без PIN-кода",215,781,15,C("#40577B"),true);text(x,"Ребёнок не увидит родительские данные",215,806,14,C("#62718E"),false);}
/**
 * Keys sit in a 3-column grid where i/3 is the row and i%3 the column. The empty entry at index 9
 * is skipped, leaving the bottom-left cell blank and putting "0" under "8". For example, with l=58
 * and y=411, "0" (i=10) is drawn at x 166, y 612. Each 96 px key is followed by a 12 px gap.
 */
void pinKeys(Canvas x,float l,float y){String[] k={"1","2","3","4","5","6","7","8","9","","0","⌫"};for(int i=0;i<k.length;i++){if(k[i].isEmpty())continue;int r=i/3,c=i%3;float xx=l+c*108,yy=y+r*67;grad(x,xx,yy,xx+96,yy+55,17,C("#E5F1FA"),C("#F4F8FC"));text(x,k[i],xx+48,yy+37,22,C("#101657"),true);String key=k[i];hit(xx,yy,xx+96,yy+57,()->pinTap(key));}}
}
}
