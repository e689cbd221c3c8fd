package com.seltelor.airshipwars;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    protected float mScreenWidth, mScreenHeight; //Размер экрана
    Boolean isGameStarted=false; //Флаг запуска игры
    Boolean isgunAction=false;
    Boolean isUpBottle=true;
    Boolean isFirstSetup=true;
    Boolean isBottleLeft=false;
    Boolean timerStart=false;
    CountDownTimer timer,start_timer,timer_shot_animation; //создание объекта таймера
    Button startGame, rulesOkButton , rulesButton; //Проинициализировать обьект кнопки
    ImageView gun, bottle, bullet, effect_view; // проинициализировать обьект пушки
    TextView scoreText; // текст счета на экране
    int score=0,ammo=6,effect_score=0; //количество игровых очков
    float bottle_speed=4.0f,rotate_gun_speed=3.0f; // скорость бутылки и вращения пушки
    LinearLayout linearLayout; //проинициализировать линейный макет
    FrameLayout frameLayout;
    ValueAnimator objectAnimator;
    private Dialog rulesDialog;

    /**Инициализация экрана, элементов view и обработчиков кнопок.*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); //создает обьект весь xml документ и содаст эту новую старницу
        DisplayMetrics displayMetrics = new DisplayMetrics(); //Объект метрикс определения размера дисплея устройства
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); //получает текущий активный сегмент и получает диминсии в пикселях

        mScreenHeight=displayMetrics.heightPixels; //получает высоту в пикселях текушей Viewport
        mScreenWidth=displayMetrics.widthPixels; //получает ширину в пикселях текушей Viewport
        startGame=findViewById(R.id.play_button); //прокинуть кнопку в наш обьект из ID
        gun=findViewById(R.id.gun_view); //закинуть обьект пушки в наш ImageView
        bullet=findViewById(R.id.bullet_view);
        scoreText=findViewById(R.id.score_view); //положиить текст счета в обьект сcoreText
        effect_view=findViewById(R.id.effect_view);// объект эффекта
        bottle=findViewById(R.id.bottle_view);
        linearLayout=findViewById(R.id.linearLayout);
        frameLayout=findViewById(R.id.frameLayout);
        rulesButton = findViewById(R.id.rules_button);

        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every press of the rules button.
                rulesDialog = new Dialog(MainActivity.this);
                rulesDialog.setTitle("add-Task");
                // Only the OK button or Back closes the rules.
                rulesDialog.setCanceledOnTouchOutside(false);
                rulesDialog.setContentView(R.layout.rules_dialog);
                // A transparent window background lets the layout's own shape show around the
                // dialog.
                rulesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rulesOkButton = rulesDialog.findViewById(R.id.startGameButton); //кнопка закрытия окна правил
                rulesOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rulesDialog.dismiss();
                    }
                });
                rulesDialog.show();
            }
        });

        startGame.setOnClickListener(new View.OnClickListener() { //установить следушить объект OnCliсk
            @Override
            public void onClick(View v) { //прокинуть событие анимации со слов Alpha
                Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha);
                linearLayout.startAnimation(anim); //запустить анимацию
                anim.setAnimationListener(new Animation.AnimationListener() { //установить слушателя событий с использованием метода анимации
                    @Override
                    public void onAnimationStart(Animation animation) { //метод начала анимации
                    }

                    //Благодаря onAnimationEnd можно отловить событие конца анимации
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        linearLayout.setVisibility(View.GONE); //скрыть меню
                        frameLayout.setVisibility(View.VISIBLE); //включить фреймлаеут объект
                        effect_view.setVisibility(View.INVISIBLE);
                        // Six rounds at the start, matching ammo=6 below.
                        bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_6));
                        // Every value a previous round changed is reset here before the new round
                        // starts.
                        bottle_speed=4.0f;
                        isUpBottle=true;
                        bottle.setX(0); ///Позиция бутылки по оси х
                        rotate_gun_speed=3.0f;
                        score=0; //очистка количество очков
                        ammo=6;
                        effect_score=0;
                        scoreText.setText("Score : "+score); //установить текст в поле
                        startGame(); //запуск игры

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    private void startGame() {
        bottle.setBackgroundDrawable(getResources().getDrawable(R.drawable.glass)); //установить бутылку для игры
        // The placement is repeated on every tick for 100 ms, not done once, so it uses the view
        // sizes after the just-shown frame has been laid out.
        start_timer= new CountDownTimer(100, 10) { // таймер начальной расстановки пушки и бутылки

            public void onTick(long millisUntilFinished) {
                // Centres the gun, e.g. a 1080 px wide screen and a 200 px gun give x = 540 - 100
                // = 440.
                gun.setX(mScreenWidth/2-gun.getWidth()/2); // место пушки по x и по y плюс отнять длинну( код где в центре локализуется башня)
                gun.setY(mScreenHeight/2-gun.getHeight()/2);
                bottle.setX(0); //пересчет координат
                // The bottle starts at the left edge, one bottle height below the top of the
                // screen.
                bottle.setY(bottle.getHeight());
            }

            public void onFinish() {
                // At the nominal 10 ms tick the gun turns 3° and the bottle moves 4 px per tick,
                // so one full gun turn takes about 120 ticks, or 1.2 s.
                timer= new CountDownTimer(90*1000, 10) {
                    public void onTick(long millisUntilFinished) {
                        gun.setRotation(gun.getRotation()+rotate_gun_speed);
                        // Rotation is kept in 0..359 by snapping to 0 once it passes 359; the part
                        // beyond 359 is not carried over.
                        if(gun.getRotation()>359)
                        {
                            gun.setRotation(0);
                        }
                        if(isBottleLeft)
                        {
                            bottle.setX(bottle.getX()-bottle_speed);//скорость бутылки
                            // Turns back only once the bottle is fully past the left edge, so it
                            // leaves the screen before reversing.
                            if(bottle.getX()+bottle.getWidth()<0)
                            {
                                isBottleLeft=false;
                                bottle.setRotation(0);
                            }
                        }
                        else
                        {
                            bottle.setX(bottle.getX()+bottle_speed); //скорость перемещения бутылки
                            if(bottle.getX()>mScreenWidth)
                            {
                                isBottleLeft=true; //бутылка летит влево
                                // Turning the image 180° makes the bottle face the way it now
                                // moves.
                                bottle.setRotation(180);
                            }
                        }
                    }
                    public void onFinish() {
                        gameEnd(); //конец игры
                    }
                };
                isGameStarted=true; //флаг при тру
               timer.start(); //старт таймера
            }
        }.start(); //старт таймера расстановки
    }


    private void gameEnd() {
        // Cleared at once, so touches are ignored while the frame fades out.
        isGameStarted=false;
        if(timer!=null)
        {
            timer.cancel();
        }
        // The shot spin is cancelled too, because its onFinish would start the main timer again.
        if(timer_shot_animation!=null)
        {
            timer_shot_animation.cancel();
        }
        Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha); //Анимация применения фрейма
        frameLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu returns only after the fade-out ends.
                linearLayout.setVisibility(View.VISIBLE); //показать меню с кнопкой игры
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(isFirstSetup)
        {
            isFirstSetup=false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isGameStarted && !isgunAction && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Only one shot spin at a time; isgunAction is cleared in the spin's onFinish.
            isgunAction=true;
            // ammo is decremented before shot(), and a hit adds one back, so the switch below
            // shows the count after both changes.
            ammo--;
            // The main tick is paused so the gun and bottle stop moving while the shot spin plays.
            timer.cancel();
            // Set again by this shot's spin once it restarts the main timer.
            timerStart=false;
            shot();
            gun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gun_fire)); //установка картинки выстрела пушки
            // Only counts 1 to 6 have images; at 0 the bullet image is left as it was.
            switch (ammo)
            {
                case 1:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_1));
                    break;
                case 2:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_2));
                    break;
                case 3:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_3));
                    break;
                case 4:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_4));
                    break;
                case 5:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_5));
                    break;
                case 6:
                    bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_6));
                    break;
            }
            // The previous spin runs on after it hands over to the main timer; it stops here, as only
            // one spin runs at a time.
            if(timer_shot_animation!=null)
            {
                timer_shot_animation.cancel();
            }
            timer_shot_animation = new CountDownTimer(500, 10) {

                // A fresh value for each shot, because each shot creates a new timer object.
                float gun_rotation = 30;  // скорость после выстрела

                public void onTick(long millisUntilFinished) {
                    if (gun_rotation > 0) {
                        gun.setRotation(gun.getRotation() + gun_rotation); //вращение пушки
                        if (gun.getRotation() > 359) {
                            gun.setRotation(0);
                        }
                        gun_rotation -= 1;
                    }
                    // gun_rotation starts at 30 and drops by 1 per tick, so it is 3 after 27 ticks
                    // (about 270 ms at the nominal 10 ms tick). That is the only tick where this
                    // fires, and the main timer resumes before the 500 ms spin ends.
                    if (gun_rotation > 2 && gun_rotation < 4) //импровизация одного момента между 2 и 3
                    {
                        // start() begins a fresh 90 s countdown, so the game clock starts again
                        // from 90 s after every shot.
                        timer.start();
                        timerStart=true;
                        Log.i("LOGTAG", "ROTATION = 3");
                        // Calling onFinish here does not stop this timer, so onFinish also runs
                        // again at 500 ms and can run twice per shot.
                        this.onFinish();
                    }
                }

                public void onFinish() {
                    // Skips starting the main timer when the tick handler has already started it.
                    if(!timerStart) //проверка таймера
                    {
                        timer.start(); // старт таймера
                        timerStart=false; //дублирование значения
                        Log.i("LOGTAG", "finish timer");
                    }
                    gun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gun)); //возврат картинки пушки после выстрела
                    isgunAction=false;
                    // With no ammo left the game ends once the spin finishes, even if the 90 s
                    // clock has not run out.
                    if(ammo<1)
                    {
                        gameEnd();
                    }
                }
            }.start();
        }
        return super.onTouchEvent(event);
    }

    private void shot() {
        Log.i("LOGTAG",gun.getRotation()+" - rotation");
        Log.i("LOGTAG",bottle.getX()+" - bottle X");
        Log.i("LOGTAG",mScreenWidth/2.0f+" - mScreenWidth/2.0f");

        //вспомогательный Logtag для понимания  координаты  разрешение экрана и в соотвествии пересчет всех радиусов

        if(isUpBottle) //бутылка вверху
        {
            // Covers a bottle partly off the left edge, from -width up to one width.
            if(gun.getRotation()>30 && gun.getRotation()<45 && bottle.getX()>-bottle.getWidth() && bottle.getX()<bottle.getWidth())
            {
                bottleCrush();
            }
            else if(gun.getRotation()>40 && gun.getRotation()<80 && bottle.getX()>0 && bottle.getX()+bottle.getWidth()<mScreenWidth/2.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()>70 && gun.getRotation()<91 && bottle.getX()>bottle.getWidth() && bottle.getX()<mScreenWidth/2.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()>90 && gun.getRotation()<120 && bottle.getX()+bottle.getWidth()>mScreenWidth/2.0f && bottle.getX()+bottle.getWidth()<mScreenWidth-bottle.getWidth()/3.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()>119 && gun.getRotation()<135 && bottle.getX()>mScreenWidth/2.0f && bottle.getX()<mScreenWidth) //диапазон попадания пушки
            {
                bottleCrush();
            }


        }
        else //бутылка внизу
        {
            if(gun.getRotation()<330 && gun.getRotation()>307 && bottle.getX()>-bottle.getWidth() && bottle.getX()<bottle.getWidth())
            {
                bottleCrush();
            }
            else if(gun.getRotation()<307 && gun.getRotation()>290 && bottle.getX()>0 && bottle.getX()+bottle.getWidth()<mScreenWidth/2.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()<291 && gun.getRotation()>271 && bottle.getX()>bottle.getWidth() && bottle.getX()<mScreenWidth/2.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()<272 && gun.getRotation()>240 && bottle.getX()+bottle.getWidth()>mScreenWidth/2.0f && bottle.getX()+bottle.getWidth()<mScreenWidth-bottle.getWidth()/3.0f)
            {
                bottleCrush();
            }
            else if(gun.getRotation()<241 && gun.getRotation()>221 && bottle.getX()>mScreenWidth/2.0f && bottle.getX()<mScreenWidth)
            {
                bottleCrush();
            }
        }
    }

    private void bottleCrush() {
        score++; //к счету очков прибавляем единицу
        ammo++; //добавить патрон за попадание
        // Every hit makes the bottle 1 px per tick faster, with no upper limit.
        bottle_speed=bottle_speed+1.0f; //увеличение скорости бутылки
        scoreText.setText("Score : "+score); //обновить текст счета
        bottle.setBackgroundDrawable(getResources().getDrawable(R.drawable.glass_damaged));//загрузить разбитую бутылку
        // The new row and the intact image are applied only after the fade ends. Until then
        // isUpBottle still names the old row.
        Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha);
        bottle.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Math.random() is below 1, so this is always 0 or 1.
                int random_position=(int)(Math.random()*(2)); //случайный выбор: бутылка вверху или внизу
                switch (random_position)
                {
                    case 0:
                        isUpBottle=false; //бутылка внизу
                        // Bottom row at four fifths of the screen height, e.g. 1920 px gives 1536
                        // px.
                        bottle.setY(mScreenHeight-mScreenHeight/5.0f);
                        break;
                    case 1:
                        isUpBottle=true; //состояние бутылки вверх
                        bottle.setX(0);
                        bottle.setY(bottle.getHeight());
                        break;
                }
                // Runs after either case, so the bottle always comes back from just off the left
                // edge.
                bottle.setX(-bottle.getWidth()); //начальная позиция бутылки за левым краем
                bottle.setBackgroundDrawable(getResources().getDrawable(R.drawable.glass)); //вернуть картинку целой бутылки
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        switch (ammo)
        {
            case 1:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_1));
                break;
            case 2:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_2));
                break;
            case 3:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_3));
                break;
            case 4:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_4));
                break;
            case 5:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_5));
                break;
            case 6:
                bullet.setBackgroundDrawable(getResources().getDrawable(R.drawable.bullet_6));
                break;
        }
    }

    /**
     * super is not called, so Back never closes the activity here. It only stops the timers and
     * returns to the menu.
     */
    @Override
    public void onBackPressed() {
        // Cleared at once, as in gameEnd, so touches are ignored while the frame fades out.
        isGameStarted=false;
        if(start_timer!=null)
        {
            start_timer.cancel();
        }
        if(timer!=null)
        {
            timer.cancel();
        }
        if(timer_shot_animation!=null)
        {
            timer_shot_animation.cancel();
            // The cancelled spin's onFinish does not run, so the gun is made ready here.
            gun.setBackgroundDrawable(getResources().getDrawable(R.drawable.gun));
            isgunAction=false;
        }
        Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha); //Анимация применения фрейма
        frameLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    } //выход из игры по кнопке назад

}
