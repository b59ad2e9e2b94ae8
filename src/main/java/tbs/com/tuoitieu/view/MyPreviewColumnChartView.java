/*
 * Draws a preview column chart with a translucent rectangle marking a window over the data, and
 * lets the user drag or fling that window. A press outside the window is handled as ordinary chart
 * scrolling and zooming. A second computator, previewComputator, holds the window's viewport. It
 * is seeded from the chart computator when data changes, sized with the view, and re-centred by
 * the renderer on each chart viewport change. On each press the touch handler tests the window's
 * pixel rectangle and routes the rest of that gesture to the computator that was hit.
 */
package tbs.com.tuoitieu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.computator.PreviewChartComputator;
import lecho.lib.hellocharts.gesture.ChartScroller;
import lecho.lib.hellocharts.gesture.ChartTouchHandler;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.provider.ColumnChartDataProvider;
import lecho.lib.hellocharts.renderer.PreviewColumnChartRenderer;
import lecho.lib.hellocharts.view.Chart;
import lecho.lib.hellocharts.view.PreviewColumnChartView;

public class MyPreviewColumnChartView extends PreviewColumnChartView
{
    /**
     * Viewport and pixel mapping for the preview window, kept apart from chartComputator and
     * shared by the renderer, the hit test and the touch handler.
     */
    private MyPreviewChartComputator previewComputator;

    public MyPreviewColumnChartView(Context context)
    {
        this(context, null, 0);
    }

    public MyPreviewColumnChartView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MyPreviewColumnChartView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // These assignments overwrite the inherited fields after the superclass constructor has
        // run, and the new renderer is registered with setChartRenderer so it does the drawing.
        touchHandler = new MyPreviewChartTouchHandler(context, this);
        chartComputator = new ChartComputator();
        previewComputator = new MyPreviewChartComputator();
        previewChartRenderer = new MyPreviewColumnChartRenderer(context, this, this);
        setChartRenderer(previewChartRenderer);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Uses the full view size and padding, so the preview window is mapped to the same pixel
        // area the view occupies.
        previewComputator.setContentRect(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onChartDataChange()
    {
        // The preview state is copied from the chart computator and its content rect reset before
        // the base class reacts to the new data.
        previewComputator.initComputatorFrom(chartComputator);
        previewComputator.resetContentRect();
        super.onChartDataChange();
    }

    private class MyPreviewChartComputator extends PreviewChartComputator
    {
        /**
         * Wraps the viewports and rect in new objects instead of keeping the chart computator's
         * instances.
         */
        public void initComputatorFrom(ChartComputator chartComputator)
        {
            this.currentViewport = new Viewport(chartComputator.getCurrentViewport());
            this.maxViewport = new Viewport(chartComputator.getMaximumViewport());
            this.chartWidth = chartComputator.getChartWidth();
            this.chartHeight = chartComputator.getChartHeight();
            this.contentRectMinusAllMargins = new Rect(chartComputator.getContentRectMinusAllMargins());
            this.minViewportWidth = chartComputator.getMinimumViewportWidth();
            this.minViewportHeight = chartComputator.getMinimumViewportHeight();
        }

        /**
         * Hit test in view pixels, with touch coordinates truncated to int, so 99.7 tests as 99;
         * passing null makes calculateCurrentRect allocate a new Rect.
         */
        public boolean checkTouch(float x, float y)
        {
            final Rect rect = calculateCurrentRect(null);
            return rect.contains((int) x, (int) y);
        }
    }

    /**
     * Maps the preview viewport's four data-space edges to pixels through previewComputator,
     * truncating each to int. A supplied rect is filled in place, so the renderer can reuse one
     * Rect across frames; null allocates a new one.
     */
    private Rect calculateCurrentRect(Rect rect)
    {
        final Viewport currentViewport = previewComputator.getCurrentViewport();
        final float left = previewComputator.computeRawX(currentViewport.left);
        final float top = previewComputator.computeRawY(currentViewport.top);
        final float right = previewComputator.computeRawX(currentViewport.right);
        final float bottom = previewComputator.computeRawY(currentViewport.bottom);
        if (null == rect)
        {
            rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        }
        else
        {
            rect.left = (int) left;
            rect.top = (int) top;
            rect.right = (int) right;
            rect.bottom = (int) bottom;
        }
        return rect;
    }


    private class MyPreviewColumnChartRenderer extends PreviewColumnChartRenderer
    {

        private Rect currentRect;
        private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MyPreviewColumnChartRenderer(Context context, Chart chart, ColumnChartDataProvider dataProvider)
        {
            super(context, chart, dataProvider);
        }

        @Override
        public void onChartViewportChanged()
        {
            super.onChartViewportChanged();

            // Only while viewport calculation is on does the window follow the chart: its maximum
            // viewport mirrors the chart's, and its current viewport keeps the chart's vertical
            // range but is narrowed to a fixed width of 6 around the chart viewport's midpoint.
            if (isViewportCalculationEnabled)
            {
                previewComputator.setMaxViewport(computator.getMaximumViewport());

                Viewport viewport = computator.getCurrentViewport();
                Viewport pViewPort = new Viewport(viewport);
                float width = 6;
                // For a chart viewport from 10 to 30 the midpoint is 20, giving a window from 17
                // to 23.
                float left = (pViewPort.left + pViewPort.right - width) / 2;
                float right = (pViewPort.left + pViewPort.right + width) / 2;
                pViewPort.left = left;
                pViewPort.right = right;

                previewComputator.setCurrentViewport(pViewPort);
            }
        }

        @Override
        public void drawUnclipped(Canvas canvas)
        {
            // Recomputed on every draw from the preview viewport, reusing currentRect after the
            // first frame.
            currentRect = calculateCurrentRect(currentRect);
            previewPaint.setColor(getPreviewColor());
            // setAlpha must follow setColor because setColor also replaces alpha: the fill is
            // drawn at 64 of 255 and the outline at full opacity in the same colour.
            previewPaint.setAlpha(64);
            previewPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom, previewPaint);
            previewPaint.setStyle(Paint.Style.STROKE);
            previewPaint.setAlpha(255);
            canvas.drawRect(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom, previewPaint);
        }
    }

    private class MyPreviewChartTouchHandler extends ChartTouchHandler
    {
        /**
         * Set on each ACTION_DOWN by the hit test and read by every handler below to choose which
         * computator to act on.
         */
        private boolean isPreviewTouch = false;

        public MyPreviewChartTouchHandler(Context context, Chart chart)
        {
            super(context, chart);

            if (isPreviewTouch)
            {
                this.computator = previewComputator;
            }
            // Swaps in a listener that sends scroll and fling to the preview window when the
            // gesture started inside it.
            this.gestureDetector = new GestureDetector(context, new PreviewChartGestureListener());
        }

        @Override
        public void resetTouchHandler()
        {
            // After the base reset, previewComputator is restored if the current gesture is on the
            // preview window.
            super.resetTouchHandler();
            if (isPreviewTouch)
            {
                this.computator = previewComputator;
            }
        }

        @Override
        public boolean computeScroll()
        {
            boolean needInvalidate = false;
            if (!isPreviewTouch)
            {
                needInvalidate = super.computeScroll();
            }
            else
            {
                // For a preview gesture the base step runs, then scroll and zoom animations also
                // advance on previewComputator; any of the three asking for a redraw makes the
                // result true.
                needInvalidate = super.computeScroll();
                if (isScrollEnabled && chartScroller.computeScrollOffset(previewComputator))
                {
                    needInvalidate = true;
                }
                if (isZoomEnabled && chartZoomer.computeZoom(previewComputator))
                {
                    needInvalidate = true;
                }
            }
            return needInvalidate;
        }

        @Override
        public boolean handleTouchEvent(MotionEvent event)
        {
            // detectPreviewTouch returns true on every path, so the base handling always runs; its
            // job is to set computator before the base class sees the event.
            boolean continueHandleTouch = detectPreviewTouch(event);

            if (continueHandleTouch)
            {
                continueHandleTouch = super.handleTouchEvent(event);
            }

            return continueHandleTouch;
        }

        // On touch down, decides whether the gesture works on the preview rectangle or on the chart itself
        private boolean detectPreviewTouch(MotionEvent event)
        {
            boolean continueHandleTouch = true;

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Only the press decides the target; later move and up events keep this
                    // choice.
                    isPreviewTouch = previewComputator.checkTouch(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    continueHandleTouch = true;
                    break;
                default:
                    break;
            }
            // Reassigned on every event, not just ACTION_DOWN, so each event sees the computator
            // matching isPreviewTouch.
            computator = isPreviewTouch ? previewComputator : chart.getChartComputator();
            return continueHandleTouch;
        }

        // Lets the parent take the gesture once the preview window cannot scroll further
        private void allowParentInterceptTouchEvent(ChartScroller.ScrollResult scrollResult)
        {
            if (viewParent != null && !scrollResult.canScrollX && !scrollResult.canScrollY)
            {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }

        protected class PreviewChartGestureListener extends ChartTouchHandler.ChartGestureListener
        {

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // A double tap on the preview window is reported as unhandled; elsewhere it gets
                // the base behaviour.
                return isPreviewTouch ? false : super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                boolean canScroll = false;
                if (!isPreviewTouch)
                {
                    canScroll = super.onScroll(e1, e2, distanceX, distanceY);
                }
                else if (isScrollEnabled)
                {
                    // GestureDetector gives previous minus current position, so negating moves the
                    // window with the finger; scrollResult then tells whether either axis can
                    // still scroll.
                    canScroll = chartScroller.scroll(previewComputator, -distanceX, -distanceY, scrollResult);
                    allowParentInterceptTouchEvent(scrollResult);
                }

                return canScroll;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                boolean canFling = false;
                if (!isPreviewTouch)
                {
                    canFling = super.onFling(e1, e2, velocityX, velocityY);
                }
                else
                {
                    if (isScrollEnabled)
                    {
                        // Velocities in pixels per second are truncated to int before the fling
                        // starts on the preview window.
                        canFling = chartScroller.fling((int) velocityX, (int) velocityY, previewComputator);
                    }
                }
                return canFling;
            }

        }

    }

}
