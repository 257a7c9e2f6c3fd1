/*
 * Keeps a learner's progress in Android shared preferences, with one preference file per profile
 * and a registry file that holds the profile ids, the active id and the parent PIN. The field p is
 * the file that every getter and setter reads and writes, so any method that changes the active id
 * must also reassign p. A finished lesson goes through completeLesson, which records it, awards
 * date-keyed activity points and may schedule a spaced review. completeReview then moves that
 * review through stages until the skill is marked mastered.
 */
package com.ellevo.mathematics;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class ProgressStore {
    private final Context c;
    private final SharedPreferences registry;
    /**
     * Active profile's file; while no id is active it is the plain "progress" file.
     */
    private SharedPreferences p;

    record Profile(String id, String name, int grade) {}

    /**
     * Chooses the starting file. With no active id and an old "progress" file marked onboarded, a
     * new id becomes the only registered profile and receives a copy of the old values. With no
     * active id and no onboarding, the old file stays in use until profile() registers an id.
     */
    ProgressStore(Context ctx){
        c=ctx;
        registry=c.getSharedPreferences("profiles",Context.MODE_PRIVATE);
        String active=registry.getString("active",null);
        SharedPreferences old=c.getSharedPreferences("progress",Context.MODE_PRIVATE);
        if(active==null&&old.getBoolean("onboarded",false)){
            // Прогресс из старого хранилища переносится в новый профиль.
            active=UUID.randomUUID().toString();
            registry.edit().putString("active",active).putStringSet("ids",Set.of(active)).apply();
            // p is reassigned before copy(), so the new profile starts with every old key; the old
            // file itself is left unchanged.
            p=c.getSharedPreferences("progress."+active,Context.MODE_PRIVATE);copy(old,p);
        }else p=active==null?old:c.getSharedPreferences("progress."+active,Context.MODE_PRIVATE);
    }
    boolean onboarded(){return p.getBoolean("onboarded",false);}
    String name(){return p.getString("name","Ученик");}
    int grade(){return p.getInt("grade",1);}
    int avatar(){return p.getInt("avatar",0);}void avatar(int a){p.edit().putInt("avatar",a).apply();}
    int lessons(){return p.getInt("lessons",0);}int correct(){return p.getInt("correct",0);}
    int attempts(){return p.getInt("attempts",0);}int streak(){return p.getInt("streak",0);}
    int diagnostic(){return p.getInt("diagnostic",-1);}
    /**
     * Returns a new HashSet, so callers can change it and write it back without editing the set
     * held by the preferences.
     */
    Set<String> completedLessons(){return new HashSet<>(p.getStringSet("completedLessons",Collections.emptySet()));}
    Set<String> masteredSkills(){return new HashSet<>(p.getStringSet("masteredSkills",Collections.emptySet()));}
    /**
     * Review rows have the form id|points|due|stage; only the id before the first bar is kept.
     */
    Set<String> waitingSkills(){Set<String> r=new HashSet<>();for(String x:p.getStringSet("reviews",Collections.emptySet()))r.add(x.split("\\|")[0]);return r;}
    /**
     * Sums the points of this grade's mastered skills and caps the total at 1000.
     */
    int masteryPoints(int g){int s=0;for(Curriculum.Skill k:Curriculum.skills(g))if(masteredSkills().contains(k.id()))s+=k.points();return Math.min(1000,s);}
    int completedForGrade(int g){int n=0;Set<String> done=completedLessons();for(Curriculum.Lesson m:Curriculum.lessons(g))if(done.contains(m.id()))n++;return n;}
    /**
     * A count saved on an earlier day reads as 0 but stays stored until finishLesson overwrites
     * it.
     */
    int today(){return p.getString("day","").equals(LocalDate.now().toString())?p.getInt("today",0):0;}
    /**
     * refreshPeriods runs first, so a counter left from a past day or week reads as 0.
     */
    int activityToday(){refreshPeriods();return p.getInt("activityToday",0);}int activityWeek(){refreshPeriods();return p.getInt("activityWeek",0);}
    /**
     * Sums every best.<date>.<lesson> score dated within the last days days, today included; days
     * below 1 counts as 1, so days=7 covers today and the six days before. The dot search starts
     * at index 5, just after "best.", to find where the date ends. Keys whose date fails to parse
     * are skipped.
     */
    int activitySince(int days){int sum=0;LocalDate min=LocalDate.now().minusDays(Math.max(1,days)-1L);for(Map.Entry<String,?> e:p.getAll().entrySet()){String k=e.getKey();if(!k.startsWith("best."))continue;int dot=k.indexOf('.',5);if(dot<0)continue;try{LocalDate d=LocalDate.parse(k.substring(5,dot));if(!d.isBefore(min)&&e.getValue() instanceof Integer i)sum+=i;}catch(Exception ignored){}}return sum;}
    /**
     * Same scan as activitySince, but counts entries with a positive score instead of adding them.
     */
    int lessonsSince(int days){int n=0;LocalDate min=LocalDate.now().minusDays(Math.max(1,days)-1L);for(Map.Entry<String,?> e:p.getAll().entrySet()){String k=e.getKey();if(!k.startsWith("best."))continue;int dot=k.indexOf('.',5);if(dot<0)continue;try{LocalDate d=LocalDate.parse(k.substring(5,dot));if(!d.isBefore(min)&&e.getValue() instanceof Integer i&&i>0)n++;}catch(Exception ignored){}}return n;}
    /**
     * Index 0 is the oldest day and index days-1 is today; every day rescans all stored entries.
     */
    int[] activityByDay(int days){int[] r=new int[days];LocalDate min=LocalDate.now().minusDays(days-1L);for(int i=0;i<days;i++)r[i]=activityOn(min.plusDays(i));return r;}
    /**
     * The trailing dot in the prefix makes only an exact date match.
     */
    private int activityOn(LocalDate d){int sum=0;String prefix="best."+d+".";for(Map.Entry<String,?> e:p.getAll().entrySet())if(e.getKey().startsWith(prefix)&&e.getValue() instanceof Integer i)sum+=i;return sum;}
    int dailyGoal(){return p.getInt("dailyGoal",50);}void dailyGoal(int value){p.edit().putInt("dailyGoal",value).apply();}
    int weeklyGoal(){return p.getInt("weeklyGoal",250);}
    Set<String> gapSkills(){return new HashSet<>(p.getStringSet("gapSkills",Collections.emptySet()));}
    /**
     * Returns count distinct variant numbers from 0 to 31 that were not handed out for this skill
     * today. Used entries are skill|n strings tied to variantDay, and a new day starts with none.
     * If fewer than count remain, this skill's entries are dropped and all 32 numbers are free
     * again; count must be at most 32. The shuffle seed is the day's hash plus the used-set size,
     * so the same state on the same day gives the same order.
     */
    int[] unusedVariants(String skill,int count){String day=LocalDate.now().toString();Set<String>used;if(day.equals(p.getString("variantDay","")))used=new HashSet<>(p.getStringSet("usedVariants",Collections.emptySet()));else used=new HashSet<>();ArrayList<Integer>free=new ArrayList<>();for(int i=0;i<32;i++)if(!used.contains(skill+"|"+i))free.add(i);if(free.size()<count){used.removeIf(x->x.startsWith(skill+"|"));free.clear();for(int i=0;i<32;i++)free.add(i);}Collections.shuffle(free,new Random(day.hashCode()+used.size()));int[] out=new int[count];for(int i=0;i<count;i++){out[i]=free.get(i);used.add(skill+"|"+out[i]);}p.edit().putString("variantDay",day).putStringSet("usedVariants",used).apply();return out;}
    /**
     * Registers a first profile if none is active, then saves name and grade. It stores the
     * current school year as confirmed, so no confirmation is asked for until the next school
     * year.
     */
    void profile(String n,int g){if(registry.getString("active",null)==null){String id=UUID.randomUUID().toString();registry.edit().putString("active",id).putStringSet("ids",Set.of(id)).apply();p=c.getSharedPreferences("progress."+id,Context.MODE_PRIVATE);}p.edit().putString("name",n).putInt("grade",g).putInt("confirmedSchoolYear",schoolYear()).apply();}
    /**
     * Reads each profile's own file, using the same defaults as name() and grade(), and sorts the
     * list by name.
     */
    List<Profile> profiles(){List<Profile>r=new ArrayList<>();for(String id:registry.getStringSet("ids",Collections.emptySet())){SharedPreferences s=c.getSharedPreferences("progress."+id,Context.MODE_PRIVATE);r.add(new Profile(id,s.getString("name","Ученик"),s.getInt("grade",1)));}r.sort(Comparator.comparing(Profile::name));return r;}
    /**
     * Returns "" when no profile is active; deleteActiveProfile checks for that.
     */
    String activeID(){return registry.getString("active","");}
    /**
     * Ids that are not registered are ignored, and p stays the same.
     */
    void switchProfile(String id){if(!registry.getStringSet("ids",Collections.emptySet()).contains(id))return;registry.edit().putString("active",id).apply();p=c.getSharedPreferences("progress."+id,Context.MODE_PRIVATE);}
    /**
     * The new profile becomes active with onboarded set to false, so onboarding runs for it.
     */
    void addProfile(String n,int g){String id=UUID.randomUUID().toString();Set<String>s=new HashSet<>(registry.getStringSet("ids",Collections.emptySet()));s.add(id);registry.edit().putStringSet("ids",s).putString("active",id).apply();p=c.getSharedPreferences("progress."+id,Context.MODE_PRIVATE);p.edit().putString("name",n).putInt("grade",g).putBoolean("onboarded",false).putInt("confirmedSchoolYear",schoolYear()).apply();}
    /**
     * Clears and unregisters the active profile. If it was the last one, the active id is removed
     * and p returns to the plain "progress" file, which is also cleared, so the constructor's
     * migration check then finds onboarded false; the method returns false. Otherwise the first
     * remaining id in set order becomes active and the method returns true.
     */
    boolean deleteActiveProfile(){String id=activeID();if(id.isEmpty())return false;Set<String>s=new HashSet<>(registry.getStringSet("ids",Collections.emptySet()));s.remove(id);c.getSharedPreferences("progress."+id,Context.MODE_PRIVATE).edit().clear().apply();if(s.isEmpty()){registry.edit().remove("active").putStringSet("ids",s).apply();p=c.getSharedPreferences("progress",Context.MODE_PRIVATE);p.edit().clear().apply();return false;}String next=s.iterator().next();registry.edit().putStringSet("ids",s).putString("active",next).apply();p=c.getSharedPreferences("progress."+next,Context.MODE_PRIVATE);return true;}
    /**
     * School years start in September: September to December give the current year, and January to
     * August give the year before.
     */
    private int schoolYear(){return LocalDate.now().getMonthValue()>=9?LocalDate.now().getYear():LocalDate.now().getYear()-1;}
    void confirmSchoolYear(int g){p.edit().putInt("grade",g).putInt("confirmedSchoolYear",schoolYear()).apply();}
    /**
     * True only from September on, when the confirmed year is older than the current school year;
     * the default 0 makes an onboarded profile with no record ask too.
     */
    boolean needsSchoolYearConfirmation(){return onboarded()&&LocalDate.now().getMonthValue()>=9&&p.getInt("confirmedSchoolYear",0)<schoolYear();}
    /**
     * The PIN lives in the registry, so one PIN covers every profile.
     */
    boolean hasParentPin(){return registry.contains("parentPin");}boolean matchesParentPin(String pin){return pin.equals(registry.getString("parentPin",""));}
    void saveParentPin(String pin){registry.edit().putString("parentPin",pin).apply();}void resetParentPin(){registry.edit().remove("parentPin").apply();}
    void finishDiagnostic(int level){p.edit().putBoolean("onboarded",true).putInt("diagnostic",level).apply();}
    /**
     * A wrong diagnostic answer adds the skill to the gaps, and a right one removes it.
     */
    void diagnosticAnswer(String skill,boolean correct){Set<String>s=gapSkills();if(correct)s.remove(skill);else s.add(skill);p.edit().putStringSet("gapSkills",s).apply();}
    void answer(boolean correct) {
        // Both counters are read through the getters and written in one edit.
        SharedPreferences.Editor e = p.edit().putInt("attempts", attempts() + 1);
        if (correct) e.putInt("correct", correct() + 1);
        e.apply();
    }
    /**
     * Today's count goes up by one on the same day and restarts at 1 on a new day. The streak
     * grows when the last lesson day was yesterday, holds if it was today, and otherwise resets to
     * 1; a streak of 4 with lastDay yesterday becomes 5.
     */
    void finishLesson() {
        String now = LocalDate.now().toString();
        int today = p.getString("day", "").equals(now) ? today() + 1 : 1;
        String last = p.getString("lastDay", "");
        int st = LocalDate.now().minusDays(1).toString().equals(last) ? streak() + 1 :
            now.equals(last) ? streak() : 1;
        p.edit().putInt("lessons", lessons() + 1).putInt("today", today)
            .putString("day", now).putString("lastDay", now).putInt("streak", st).apply();
    }

    /**
     * The lesson is saved as completed first, then activity is awarded and counters are updated;
     * only checkpoint lessons schedule a review.
     */
    void completeLesson(Curriculum.Lesson lesson,int correct,int total){
        Set<String>s=completedLessons();s.add(lesson.id());p.edit().putStringSet("completedLessons",s).apply();
        awardActivity(lesson.id(),score(correct,total));finishLesson();
        if(lesson.checkpoint())scheduleReview(lesson.skill());
    }
    /**
     * Uses the per-skill counters from skillAnswer: a counts answers, c counts correct ones, s
     * counts the current correct run and e the current wrong run. Fewer than 2 answers gives 2.
     * Two or more wrong in a row, or accuracy under 0.55, gives 1. A run of at least 4 with
     * accuracy of at least 0.82 gives 3, for example a=10, c=9, s=4. Everything else gives 2.
     */
    int recommendedDifficulty(String skill){int a=p.getInt("a."+skill,0),c=p.getInt("c."+skill,0),s=p.getInt("s."+skill,0),errors=p.getInt("e."+skill,0);if(a<2)return 2;if(errors>=2||c/(double)a<.55)return 1;return s>=4&&c/(double)a>=.82?3:2;}
    /**
     * Also updates the overall counters through answer().
     */
    void skillAnswer(String skill,boolean correct){p.edit().putInt("a."+skill,p.getInt("a."+skill,0)+1).putInt("c."+skill,p.getInt("c."+skill,0)+(correct?1:0)).putInt("s."+skill,correct?p.getInt("s."+skill,0)+1:0).putInt("e."+skill,correct?0:p.getInt("e."+skill,0)+1).apply();answer(correct);}
    /**
     * Skills that are already mastered or waiting are skipped, so each skill has at most one row
     * added here. The new row is at stage 0, due tomorrow, and ReviewReceiver is scheduled for
     * that date.
     */
    void scheduleReview(Curriculum.Skill skill){if(masteredSkills().contains(skill.id())||waitingSkills().contains(skill.id()))return;LocalDate due=LocalDate.now().plusDays(1);Set<String>s=new HashSet<>(p.getStringSet("reviews",Collections.emptySet()));s.add(skill.id()+"|"+skill.points()+"|"+due+"|0");p.edit().putStringSet("reviews",s).apply();ReviewReceiver.schedule(c,skill.id(),due);}
    /**
     * Returns the first row in set order whose due date is today or earlier, or null when none is
     * due.
     */
    String dueReviewID(){for(String row:p.getStringSet("reviews",Collections.emptySet())){String[]q=row.split("\\|");if(!LocalDate.parse(q[2]).isAfter(LocalDate.now()))return q[0];}return null;}
    int reviewCount(){return p.getStringSet("reviews",Collections.emptySet()).size();}
    /**
     * Passing needs correct at least max(1,total-1), so with total=5, 4 passes. A failed review
     * keeps its stage and is due tomorrow. A pass raises the stage: stage 1 is due in 3 days,
     * stage 2 in 7, and stage 3 drops the row and marks the skill mastered. Returns true only on
     * mastery, and false when no row exists for the skill.
     */
    boolean completeReview(String skill,int correct,int total){Set<String>s=new HashSet<>(p.getStringSet("reviews",Collections.emptySet()));String found=null;for(String r:s)if(r.startsWith(skill+"|")){found=r;break;}if(found==null)return false;s.remove(found);String[]q=found.split("\\|");int stage=Integer.parseInt(q[3]);LocalDate next=null;if(correct<Math.max(1,total-1)){next=LocalDate.now().plusDays(1);s.add(skill+"|"+q[1]+"|"+next+"|"+stage);}else if(++stage>=3){Set<String>m=masteredSkills();m.add(skill);p.edit().putStringSet("masteredSkills",m).apply();}else{next=LocalDate.now().plusDays(stage==1?3:7);s.add(skill+"|"+q[1]+"|"+next+"|"+stage);}p.edit().putStringSet("reviews",s).apply();if(next!=null)ReviewReceiver.schedule(c,skill,next);return stage>=3;}
    /**
     * With total=5: 5 correct gives 4, 4 gives 3, and 3 or fewer gives 1.
     */
    private int score(int correct,int total){return correct>=total?4:correct>=Math.max(1,total-1)?3:1;}
    /**
     * Only gains over today's best for this lesson are added, so a best of 3 followed by a new 4
     * adds 1, and a repeat with the same score adds nothing.
     */
    private void awardActivity(String lessonID,int score){refreshPeriods();String key="best."+LocalDate.now()+"."+lessonID;int old=p.getInt(key,0),delta=Math.max(0,score-old);if(delta==0)return;p.edit().putInt(key,score).putInt("activityToday",p.getInt("activityToday",0)+delta).putInt("activityWeek",p.getInt("activityWeek",0)+delta).apply();}
    /**
     * Resets the counters when the stored day or the ISO week key (week-based year, dash, week
     * number) no longer matches.
     */
    private void refreshPeriods(){String day=LocalDate.now().toString(),week=LocalDate.now().get(WeekFields.ISO.weekBasedYear())+"-"+LocalDate.now().get(WeekFields.ISO.weekOfWeekBasedYear());SharedPreferences.Editor e=p.edit();if(!day.equals(p.getString("activityDay","")))e.putString("activityDay",day).putInt("activityToday",0);if(!week.equals(p.getString("activityWeekKey","")))e.putString("activityWeekKey",week).putInt("activityWeek",0);e.apply();}
    /**
     * Clears only the active profile's file; the registry and the PIN stay.
     */
    void reset(){p.edit().clear().apply();}

    // Copies every stored value, keeping its type.
    private static void copy(SharedPreferences from, SharedPreferences to) {
        SharedPreferences.Editor e = to.edit();
        for (Map.Entry<String, ?> item : from.getAll().entrySet()) {
            Object v = item.getValue();
            if (v instanceof String s) e.putString(item.getKey(), s);
            else if (v instanceof Integer i) e.putInt(item.getKey(), i);
            else if (v instanceof Boolean b) e.putBoolean(item.getKey(), b);
            else if (v instanceof Float f) e.putFloat(item.getKey(), f);
            else if (v instanceof Long n) e.putLong(item.getKey(), n);
            else if (v instanceof Set<?> set) e.putStringSet(item.getKey(), (Set<String>) set);
        }
        // All puts go through one editor applied once, so the target gets every key in a single
        // write.
        e.apply();
    }
}
