/*
 * Draws a background bitmap stretched to the view and floats one text label per supplied string
 * across it. Each label starts at one of fifteen fixed fractional positions with a random size,
 * opacity, speed and direction. texts builds the StarInfo list, and each draw moves and paints
 * every entry through drawStarDynamic and resetStarFloat. While isRuning is true, a Handler loop
 * plus postInvalidate keep frames coming. A touch down pauses motion and reports the text under
 * the finger through OnClickListen, and touch up resumes it.
 */
package com.milavex.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.milavex.R
import java.util.Random

class SkyTextView : View {
    /**
     * Paint used only to draw the background bitmap in draw.
     */
    private var mainCircle: Paint? = null
    private var isRuning = false
    private var isOk = false
    private var mWidth = 0
    private var mHeight = 0
    private var mBackBitmap: Bitmap? = null
    private var mBackWidth = 0
    private var mBackHeight = 0
    /**
     * Non-null strings from the latest non-empty texts call, in the same order as mStarInfos.
     */
    private val mData:MutableList<String> = ArrayList()

    constructor(context: Context) : super(context) {
        mResources = context.resources
        initBitmap()
    }

    /**
     * Delegates to the three-argument constructor, which only assigns mResources, so the bitmap
     * and speeds are set up here afterwards.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        initBitmap()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mResources = context.resources
    }

    fun initBitmap() {
        // draw dereferences mBackBitmap with !!, so this must run before the first frame.
        mBackBitmap = BitmapFactory.decodeResource(mResources, R.drawable.starry_sky)
        mBackWidth = mBackBitmap!!.width
        mBackHeight = mBackBitmap!!.height
        // Speeds are dp converted to pixels and truncated: at density 3.0 they become 1, 2 and 3
        // px per frame, but at density 1.0 they become 0, 0 and 1, so low and mid stars stay
        // still.
        mFloatTransLowSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, mResources.displayMetrics).toInt()
        mFloatTransMidSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.75f, mResources.displayMetrics).toInt()
        mFloatTransFastSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, mResources.displayMetrics).toInt()
        mainCircle = Paint(Paint.ANTI_ALIAS_FLAG)
        mWidth = width
        mHeight = height
        // Stars are placed and wrapped against the whole screen size from display metrics, not
        // against this view's measured size.
        mTotalWidth = resources.displayMetrics.widthPixels
        mTotalHeight = resources.displayMetrics.heightPixels
    }

    /**
     * 屏幕宽度
     */
    private var mTotalWidth = 0
    /**
     * Screen height in pixels, used for the vertical placement and wrap bounds.
     */
    private var mTotalHeight = 0
    /**
     * Direction codes stored in StarInfo.direction and compared in resetStarFloat.
     */
    private val LEFT = 0
    private val RIGHT = 1
    private val TOP = 2
    private val BOTTOM = 3
    private val FREE_POINT = 4
    private val mResources: Resources
    private var mFloatTransFastSpeed = 0
    private var mFloatTransLowSpeed = 0
    private var mFloatTransMidSpeed = 0
    private var mTouchEventX = 0f
    private var mTouchEventY = 0f
    private var onClickListen: OnClickListen? = null
    private val mStarInfos:MutableList<StarInfo> = ArrayList()

    /**
     * 每一颗星星的信息
     * (xLocation,yLocation)为坐标信息
     * 横屏(大区域)范围：横坐标 1~mTotalWidth,纵坐标 1~mTotalHeight
     * alpha为透明度,纯色对应为1，背景对应为0
     * speed为速度
     *
     */
    class StarInfo {
        var xLocation = 0
        var yLocation = 0
        var text: String? = null
        var alpha = 0f
        var speed = 0
        // Holds one of LEFT, RIGHT, TOP, BOTTOM or FREE_POINT.
        var direction = 0
        var sizePercent = 0f
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        mTouchEventX = event!!.x
        mTouchEventY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Pausing before the hit test means the labels do not move while the touch is
                // being resolved.
                stopAnimationFloat()
                // Touch coordinates are view-relative, while star positions come from screen-sized
                // fractions. The two line up only when the view starts at the screen origin.
                val compute = compute(mTouchEventX, mTouchEventY)
                Log.i(TAG,"text:=>$compute"+"点击位置:onTouchEvent: x=" + mTouchEventX + ",y="+mTouchEventY)
                if (onClickListen!=null && compute!=null){
                    onClickListen!!.onClick(compute)
                }
            }
            MotionEvent.ACTION_UP -> {
                // Resumes the frame loop that ACTION_DOWN paused.
                startAnimationFloat()
            }
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Worked example: a star stored at (100, 500) matches any touch with x from 100 to 190 and y
     * from 410 to 500. The box stays 90 px even when sizePercent shrinks the drawn text.
     */
    fun compute(touchEventX: Float, touchEventY: Float):String?{
        for (mStarInfo in mStarInfos) {
            val xLocation = mStarInfo.xLocation
            val yLocation = mStarInfo.yLocation
            // The hit box is a 90 by 90 pixel square reaching right and up from the star's
            // stored location, and the first star in list order that contains the touch wins.
            if (touchEventX<= xLocation + 90 && touchEventX>=xLocation && touchEventY <= yLocation && touchEventY>=yLocation - 90){
                /**符合条件*/
                Log.i(TAG, "compute:${mStarInfo.text}->" +
                        "x:$xLocation,y:$yLocation sizePercent->${mStarInfo.sizePercent}")
                return mStarInfo.text
            }
        }
        // When no star is hit this returns null, so the null check in onTouchEvent skips the
        // listener.
        return null
    }

    /**
     * The no-argument Handler runs on the Looper of the thread that constructs the view. Each
     * message redraws and queues the next one 50 ms later until isRuning turns false.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (isRuning) {
                postInvalidate()
                sendMessageDelayed(Message.obtain(), 50)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isRuning) {
            // Clears any queued frames first, so reattaching resumes a single loop.
            handler.removeCallbacksAndMessages(null)
            handler.sendMessage(Message.obtain())
        }
    }

    override fun onDetachedFromWindow() {
        // Drops queued frames but leaves isRuning unchanged, so onAttachedToWindow restarts the
        // loop if the view comes back.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    /***
     * 设置数据
     */
    fun texts(data: List<String?>?) {
        // Null or empty input returns early and keeps the current stars. A list of only nulls
        // instead clears every star.
        if (data == null || data.size == 0) return
        mData.clear()
        for (s in data) {
            if (s!=null) {
                mData.add(s)
            }
        }
        // mStarInfos is cleared here, so each call replaces the existing stars with a new star
        // for every string.
        mStarInfos.clear()
        initTextStarInfo()
    }

    private fun getStarDirection(): Int {
        val random = Random()
        var result = 0
        // nextInt(5) yields 0 to 4, so each of the five directions has a one-in-five chance, and
        // the else branch cannot be reached.
        val num = random.nextInt(5) //总共5个方向
        when (num) {
            0 -> result = LEFT
            1 -> result = RIGHT
            2 -> result = TOP
            3 -> result = BOTTOM
            4 -> result = FREE_POINT
            else -> {
            }
        }
        return result
    }

    /**
     * 为每条文字生成星星信息
     */
    private fun initTextStarInfo() {
        val random = Random()
        val locationSize = STAR_LOCATION.size
        for (i in mData.indices) {
            // Sets the scale factor between 0.4 and 0.9. It shrinks both the text and the box it
            // is drawn in.
            val stoneSize = getStarSize(0.4f, 0.9f)
            // Several strings can draw the same index, so labels may start on top of each other.
            val randNum = random.nextInt(locationSize)
            val randLocation =
                    STAR_LOCATION[randNum]
            val starinfo = StarInfo()
            starinfo.sizePercent = stoneSize
            val intValue = random.nextInt(3)
            when (intValue) {
                0 -> starinfo.speed = mFloatTransLowSpeed
                1 -> starinfo.speed = mFloatTransMidSpeed
                2 -> starinfo.speed = mFloatTransFastSpeed
                else -> starinfo.speed = mFloatTransMidSpeed
            }
            starinfo.alpha = getStarSize(0.3f, 0.8f)
            starinfo.text = mData[i]
            // Example: entry (0.68, 0.35) on a 1080 by 1920 screen gives a start of (734, 672)
            // after truncation.
            starinfo.xLocation = (randLocation[0] * mTotalWidth).toInt() //设置横坐标
            starinfo.yLocation = (randLocation[1] * mTotalHeight).toInt()
            Log.i("SkyTextView", "xLocation = " + starinfo.xLocation + "--yLocation = " + starinfo.yLocation)
            Log.i("SkyTextView", "stoneSize = $stoneSize---stoneAlpha = ${starinfo.alpha}")
            starinfo.direction = getStarDirection()
            mStarInfos.add(starinfo)
        }
    }

    /**
     * 在规定的尺寸范围中产生随机的小数
     */
    private fun getStarSize(starStartSize: Float, starEndSize: Float): Float {
        // A draw inside the open range (start, end) is returned at once. Otherwise a second draw
        // is scaled into [start, end).
        var tempSize = Math.random().toFloat()
        // Example for 0.4 to 0.9: a first draw of 0.95 is rejected, and a second draw of 0.5 gives
        // 0.4 + 0.5 * 0.5 = 0.65.
        if (starStartSize < tempSize && tempSize < starEndSize) {
            return tempSize
        } else {
            tempSize = starStartSize + Math.random().toFloat() * (starEndSize - starStartSize)
        }
        return tempSize
    }

    /**
     * 画文字
     */
    private fun drawStarDynamic(starinfo: StarInfo, canvas: Canvas, paint: Paint) {
        // The position advances once per draw call, not once per handler tick, so speed is per
        // rendered frame.
        resetStarFloat(starinfo) //更新
        val alpha = starinfo.alpha
        val xLocation = starinfo.xLocation
        val yLocation = starinfo.yLocation
        val sizePercent = starinfo.sizePercent

        val paint1 = Paint()
        paint1.color = Color.parseColor("#FF4081")
        paint1.textSize = 90f
        // Maps the 0.3 to 0.8 alpha fraction onto 0 to 255; for example, 0.3 gives 76.
        paint1.alpha = (255 * alpha).toInt() //设置透明度

        canvas.save()
        // Coordinates are divided by sizePercent below so the scaled baseline lands back on
        // (xLocation, yLocation). For example, at 0.5 the text is drawn at 1468 in scaled space,
        // which is 734 on screen, at an effective size of 45 px.
        canvas.scale(sizePercent, sizePercent) //放大倍数
        canvas.drawText(starinfo.text!!, (xLocation / sizePercent).toInt().toFloat(),
                (yLocation / sizePercent).toInt().toFloat(), paint1)
        // Undoes the scale so the next star starts from an unscaled canvas.
        canvas.restore()
    }

    companion object {
        private const val TAG = "SkyTextView"

        /**
         * 星星位置的数组
         */
        private val STAR_LOCATION = arrayOf(
                floatArrayOf(0.5f, 0.2f),
                floatArrayOf(0.68f, 0.35f),
                floatArrayOf(0.5f, 0.05f),
                floatArrayOf(0.15f, 0.15f),
                floatArrayOf(0.6f, 0.4f),
                floatArrayOf(0.15f, 0.8f),
                floatArrayOf(0.2f, 0.3f),
                floatArrayOf(0.2f, 0.4f),

                floatArrayOf(0.75f, 0.5f),
                floatArrayOf(0.56f, 0.55f),

                floatArrayOf(0.89f, 0.6f),
                floatArrayOf(0.1f, 0.7f),

                floatArrayOf(0.1f, 0.1f),
                floatArrayOf(0.5f, 0.3f),
                floatArrayOf(0.6f, 0.5f))
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // A null source rect draws the whole bitmap, stretched to the current view bounds whatever
        // its own aspect.
        canvas.drawBitmap(mBackBitmap!!, null, Rect(0, 0, width, height), mainCircle)
        val circlePaint = Paint()
        circlePaint.color = resources.getColor(R.color.colorPrimaryDark)
        if (mStarInfos.size > 0) {
            for (i in mStarInfos.indices) {
                drawStarDynamic(mStarInfos[i], canvas, circlePaint)
            }
        }
        // While isRuning is true each draw requests another invalidate. Each
        // frame also moves every star through resetStarFloat.
        if (isRuning) postInvalidate()
    }

    fun startAnimationFloat() {
        isRuning = true
        // Kicks off the handler loop. Each queued message re-queues itself only while isRuning
        // stays true.
        handler.sendMessage(Message.obtain())
    }

    /**
     * 关闭浮动
     */
    fun stopAnimationFloat() {
        // Only clears the flag. Any queued message and the next draw see false and stop scheduling
        // frames.
        isRuning = false
    }

    /**
     * 重新开始浮动
     */
    fun restartAnimationFloat() {
        startAnimationFloat()
    }

    /**
     * 按方向移动星星，越界后从另一侧重新出现
     */
    private fun resetStarFloat(starinformation: StarInfo) {
        val direction = starinformation.direction
        if (direction == LEFT) {
            // Wrap example: with speed 3, x = -19 moves to -22, and the next frame puts it at
            // mTotalWidth on the right edge.
            if (starinformation.xLocation < -20) {
                starinformation.xLocation = mTotalWidth
            } else {
                starinformation.xLocation = starinformation.xLocation - starinformation.speed
            }
        } else if (direction == RIGHT) {
            if (starinformation.xLocation > mTotalWidth + 20) {
                starinformation.xLocation = 0
            } else {
                starinformation.xLocation = starinformation.xLocation + starinformation.speed
            }
        } else if (direction == TOP) {
            if (starinformation.yLocation < -20) {
                starinformation.yLocation = mTotalHeight
            } else {
                starinformation.yLocation = starinformation.yLocation - starinformation.speed
            }
        } else if (direction == BOTTOM) {
            // Downward wrapping uses a 30 px margin past the bottom, while the other edges use 20.
            if (starinformation.yLocation > mTotalHeight + 30) {
                starinformation.yLocation = 0
            } else {
                starinformation.yLocation = starinformation.yLocation + starinformation.speed
            }
        } else if (direction == FREE_POINT) {
            // FREE_POINT moves diagonally down and left, and each axis wraps independently with
            // the BOTTOM and LEFT rules.
            if (starinformation.yLocation > mTotalHeight + 30) {
                starinformation.yLocation = 0
            } else {
                starinformation.yLocation = starinformation.yLocation + starinformation.speed
            }
            if (starinformation.xLocation < -20) {
                starinformation.xLocation = mTotalWidth
            } else {
                starinformation.xLocation = starinformation.xLocation - starinformation.speed
            }
        }
    }

    /**
     * Receives the text of the star hit on ACTION_DOWN. It is not called when the touch misses
     * every star.
     */
    interface OnClickListen {
        fun onClick(text: String)
    }

    fun setOnClickListen(onClickListen: OnClickListen) {
        // Replaces any earlier listener, since only one is kept.
        this.onClickListen = onClickListen
    }
}
