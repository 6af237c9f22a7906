/*
 * Turns Android key and touch input into native game calls and hosts the game's GL renderer. The
 * Android input handlers filter events, then hand them to GluJNI inside Runnables passed to
 * queueEvent. Key events are filtered in order by the debug console, the cursor, the canvas
 * overlay, the block list and the ignore rules. The key-state array drops repeated downs.
 * touchEventToNative is the single path for touches: it maps each Android pointer id to one of two
 * slots, and the slot number is what native code receives. Focus and visibility changes release
 * held touches and clear key blocking.
 */
package com.nordanix.android;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GluView extends ModifiedGLSurfaceView
{
    /**
     * Assigned in init(), so it stays null until init has run; a later init on another view
     * replaces it.
     */
    public static GluView instance = null;
    
    public GameRenderer m_renderer = null;

    public static int m_glVersionMinor = 1;
    public static int m_glVersionMajor = 1;

    /**
     * Indexed by key code and true while that key is held down. Only codes 0..254 are tracked;
     * other codes are forwarded without repeat suppression.
     */
    public boolean m_keyStates[] = new boolean[255];
    /**
     * Records key codes whose down was swallowed by shouldBlockKey, so the matching up is
     * swallowed as well even after m_blockMenuKeys has turned off.
     */
    private boolean m_keyBlocklist[] = new boolean[256];
    /**
     * Recomputed at the end of touchEventToNative: true only on devices whose menu keys are badly
     * positioned, and only while at least one touch slot is in use.
     */
    private boolean m_blockMenuKeys = false;

    /**
     * Count of slots in use, clamped to 0..TOUCHES_LIMIT after each touch event.
     */
    private int m_touchCount = 0;
    
    private final int NO_TOUCH = -1;


    /**
     * Slot table: the index is the slot number sent to native, and the value is the pointer id
     * that owns it. For touchpad input that id is the Android id plus 512, or 1048584. With
     * TOUCHES_LIMIT at 2, a third simultaneous down finds no free slot and is dropped.
     */
    private int [] m_realPointerIds = new int[TOUCHES_LIMIT];
    /**
     * Position of pointer 0's last down, used to hold back small moves; -1 turns the filter off.
     */
    private int m_lastX = -1, m_lastY = -1;

    public final static int MAX_TOUCHES = 4;

    /**
     * The low byte of getAction() is the action and the bits above the shift hold the pointer
     * index; for example 0x105 gives index 1 and action 5, a pointer down.
     */
    public final static int MT_ACTION_MASK = 0xff;
    public final static int MT_ACTION_SHIFT = 8;

    /**
     * Values 5 and 6, the same as MotionEvent.ACTION_POINTER_DOWN and ACTION_POINTER_UP.
     */
    public final static int ACTION_MT_POINTER_DOWN = 0x5;
    public final static int ACTION_MT_POINTER_UP = 0x6;

    private final static int TOUCHES_LIMIT = 2;
    
    /**
     * Filled lazily on the first touchEventToNative call with GluUtil.scaleRelativeToG1(10); -1
     * means not yet computed. Being static, it is shared by every instance.
     */
    private static int TOUCH_MOVE_THRESHOLD = -1;
    
    public GluView( Context context )
    {
        super( context );
        
        // Every slot starts empty, so the first down takes slot 0.
        for ( int i = 0; i < m_realPointerIds.length; ++i )
            m_realPointerIds[i] = NO_TOUCH;
    }

    /**
     * Sets up the view, renderer and input. Requests an RGB 5/6/5 config with no alpha and passes
     * the same 565 layout and GameLet depth and stencil sizes to native code, so both sides
     * describe one surface.
     */
    public void init()
    {

        instance = this;
        // Stale records would swallow the first up of those keys in the new session.
        GluUtil.zero( m_keyBlocklist );
        m_renderer = new GameRenderer();

        setEGLConfigChooser( 5, 6, 5, 0, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE );
        GluJNI.initGLAttributes( 565, 1, 1, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE );

        setRenderer( m_renderer );
        // Focus is needed for onKeyDown and onKeyUp to receive events.
        setFocusable( true );
        setFocusableInTouchMode( true );
        GluUtil.loadUserWakeLockSettings();
        PSP.enablePSPControls();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec ) 
    {
        // The size set by super is replaced below, so the measure specs have no effect on the
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int desiredWidth = GluUtil.getScreenWidth();
        int desiredHeight = GluUtil.getScreenHeight();
        
        // On older platforms, shrink to 1x1 while the video view is showing.
        if( ( GameLet.instance.m_platformVersionI < 8 ) && GluVideoView.instance != null && GluVideoView.instance.m_visible )
        {
            desiredWidth = 1;
            desiredHeight = 1;
        }

        Debug.log("Calling (in game view) setMeasuredDimension(" + desiredWidth + ", " + desiredHeight + ")");
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        Debug.log( "~~ onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + " " + bottom + ")" );
    }

    /**
     * After this, the next down of any key is forwarded, even if its up was never seen.
     */
    public  void resetKeyStates()
    {
        GluUtil.zero( m_keyStates );
    }
    
    @Override
    public void onWindowFocusChanged( boolean hasWindowFocus ) 
    {
        Debug.log( "~~ onWindowFocusChanged(" + hasWindowFocus + ")" );
        
        // Runs on both gaining and losing focus, before native code is resumed.
        resetInputManagement();

        if ( hasWindowFocus )
        {
            GameLet.instance.resumeNative();
        }
        
        super.onWindowFocusChanged( hasWindowFocus );
    }
    
    private void resetInputManagement()
    {
        // The touch count is zeroed before resetTouchManagement sends its ups. The decrements
        // those ups cause are then clamped back to 0.
        m_blockMenuKeys = false;
        m_touchCount = 0;
        GluUtil.zero( m_keyBlocklist );

        resetTouchManagement();
    }

    /**
     * Sends a synthetic up at (0, 0) for every occupied slot. When GameLet is missing or native
     * code is not ready, nothing is sent and the slots stay occupied.
     */
    public void resetTouchManagement()
    {
        if ( GameLet.instance != null && GameLet.instance.nativeNotReady() == false )
        {
            for ( int i = 0; i < m_realPointerIds.length; ++i )
            {
                if ( m_realPointerIds[i] != NO_TOUCH )
                {
                    // touchEventToNative already frees this slot and queues pointerReleased with
                    // the slot number. The following line just keeps the slot empty.
                    touchEventToNative( MotionEvent.ACTION_UP, 0, 0, m_realPointerIds[i] );
                    m_realPointerIds[i] = NO_TOUCH;
                }
            }
        }
    }

    @Override
    public void onStartTemporaryDetach()
    {
        Debug.log( "~~ onStartTemporaryDetach()" );
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        Debug.log( "~~ onFinishTemporaryDetach()" );
        super.onFinishTemporaryDetach();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        Debug.log( "~~ onDetachedFromWindow()" );
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow()
    {
        Debug.log( "~~ onAttachedToWindow()" );
        super.onAttachedToWindow();
    }
    
    @Override
    public void onWindowVisibilityChanged(int visibility) 
    {
        Debug.log( "~~ onWindowVisibilityChanged(" + visibility + ")" );
        // Held keys and touches are released on every visibility change, and PSP controls are on
        // only while the window is VISIBLE.
        resetInputManagement();
        if( visibility == View.VISIBLE )
            PSP.enablePSPControls();
        else
            PSP.disablePSPControls();
        super.onWindowVisibilityChanged(visibility);
    }
    
    /**
     * True for the four d-pad directions, ENTER, DPAD_CENTER, the digits 0 to 9 and the letters A
     * to Z.
     */
    private boolean isDPADOrNumber( int keyCode )
    {
        return ( keyCode == KeyEvent.KEYCODE_DPAD_UP
              || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
              || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
              || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
              || keyCode == KeyEvent.KEYCODE_ENTER
              || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
              || ( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 )
              || ( keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z ) );
    }
    
    /**
     * Pairs each swallowed down with its up. A down of MENU, HOME, BACK or SEARCH is blocked while
     * m_blockMenuKeys is set, and the block is recorded. An up is blocked if its down was
     * recorded, and the record is cleared. Example: BACK is pressed while a finger is down, so its
     * down is blocked. The finger lifts and the flag clears, yet the BACK up is still blocked
     * once.
     */
    private boolean shouldBlockKey( int keyCode, boolean downEvent )
    {
        boolean ret = false;
        
        if ( m_blockMenuKeys )
        {
            if ( keyCode == KeyEvent.KEYCODE_MENU
              || keyCode == KeyEvent.KEYCODE_HOME
              || keyCode == KeyEvent.KEYCODE_BACK
              || keyCode == KeyEvent.KEYCODE_SEARCH )
            {
                ret = true;
            }
        }
        
        // Codes outside 0..255 can still be blocked by the menu rule, but they are never recorded.
        if ( keyCode >= 0 && keyCode < m_keyBlocklist.length )
        {
            if ( downEvent && ret )
            {
                m_keyBlocklist[keyCode] = true;
            }
            else if ( !downEvent && m_keyBlocklist[keyCode] )
            {
                ret = true;
                m_keyBlocklist[keyCode] = false;
            }
        }

        return ret;
    }
    
    /**
     * Volume keys are always ignored. On devices with PSP controls nothing else is ignored.
     * Elsewhere, only MENU and BACK pass and every other key is ignored. An ignored key makes the
     * caller return false, leaving it to the system.
     */
    private boolean shouldIgnoreKey( int keyCode, boolean downEvent )
    {
        boolean ret = false;

        if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP )
            ret = true;
        else if ( Device.usesPSPControls() == true )
            ret = false;
        else if ( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK )
            ret = false;
        else
            ret = true;
        
        return ret;
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        // Starts true, so the up is consumed whenever the outer condition fails. That happens when
        // native code isn't ready, when Debug.CONSOLE is null, or when the console or cursor takes
        // the event.
        boolean handled = true;
        Debug.log( "gluview up keyCode=" + keyCode );
        
        // The cursor is asked before the volume check here. onKeyDown checks volume first.
        if ( GameLet.instance.nativeNotReady() == false
          && Debug.CONSOLE != null && Debug.CONSOLE.handleKeyEvent( event ) == false
          && GluCursor.instance.handleGluViewKeyEvent( event ) == false )
        {
            
            if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP )
            {
                // Leave volume keys to the system.
                handled = false;
            }
            else
            {
                // All checks below use the translated code, not the raw keyCode.
                final int translatedKey = PSP.translatePSPKey( event );
                
                // Short-circuit order matters. When the overlay handles the up, shouldBlockKey is
                // not called, so any recorded block for that key stays set.
                if ( ( GluCanvasOverlayGroup.instance == null || GluCanvasOverlayGroup.instance.handleKeyUp( translatedKey, event ) == false ) && shouldBlockKey( translatedKey, false ) == false )
                {
                    final int keyUp = translatedKey;
                    
                    if ( shouldIgnoreKey( keyUp, false ) == true )
                    {
                        handled = false;
                    }
                    else
                    {
                        // Clearing the held flag lets the next down of this key through onKeyDown.
                        if ( keyUp >= 0 && keyUp < m_keyStates.length )
                            m_keyStates[keyUp] = false;
                        
                        if ( keyUp == KeyEvent.KEYCODE_MENU )
                        {
                            // Called directly, unlike keyReleased, which follows through
                            // queueEvent.
                            GluJNI.systemEvent(8);
                        }
                        
                        // keyUp is final so the Runnable can capture it.
                        queueEvent( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                GluJNI.keyReleased(keyUp);
                            }
                        });
                    }
                    
                }
            }
        }
        
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        Debug.log( "gluview down keyCode=" + keyCode );
        
        // As in onKeyUp, a null Debug.CONSOLE or an unready native side consumes the key without
        // forwarding it.
        if ( GameLet.instance.nativeNotReady() == false
          && Debug.CONSOLE != null && Debug.CONSOLE.handleKeyEvent(event) == false )
        {
            if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP )
            {
                // Leave volume keys to the system.
                handled = false;
            }
            else if ( GluCursor.instance.handleGluViewKeyEvent(event) == false )
            {
                final int translatedKey = PSP.translatePSPKey( event );
                
                if ( ( GluCanvasOverlayGroup.instance == null || GluCanvasOverlayGroup.instance.handleKeyDown( translatedKey, event ) == false ) && shouldBlockKey( translatedKey, true ) == false )
                {
                    final int keyDown = translatedKey;
                    
                    if ( shouldIgnoreKey( keyDown, true ) == true )
                    {
                        handled = false;
                    }
                    else
                    {
                        if ( keyDown >= 0 && keyDown < m_keyStates.length )
                        {
                            // Repeat suppression: holding DPAD_LEFT produces repeated downs, but
                            // only the first reaches keyPressed until an up clears the flag. The
                            // early return still reports the event as handled.
                            if ( m_keyStates[keyDown] == true )
                            {
                                return handled;
                            }
                            else
                                m_keyStates[keyDown] = true;
                        }
                        
                        if ( keyDown == KeyEvent.KEYCODE_ENTER )
                        {
                            // The soft keyboard is hidden on ENTER before the press is queued.
                            GluUtil.hideKeyboard();
                        }
                        
                        queueEvent( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                GluJNI.keyPressed(keyDown);
                            }
                        });
                    } 
                }
            }
        }
        
        return handled;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // Whatever happens inside, the method returns true, so the view consumes every touch
        // stream, including ignored ones.
        if ( GameLet.instance != null && ( GameLet.instance.nativeNotReady() == false ) )
        {
            if ( GluCursor.instance.handleGluViewTouchEvent( event ) == false )
            {
                // The source is read through a reflective GluUtil helper.
                int source = GluUtil.reflectedMotionEventGetSource( event );
                // Touchpad input on a device with PSP controls goes through the PSP handling
                if ( source == InputDevice.SOURCE_TOUCHPAD && Device.usesPSPControls() == true )
                {
                    onPSPEvent( event );
                }
                // Otherwise accept touchscreen and mouse input
                else if ( source == InputDevice.SOURCE_TOUCHSCREEN
                  || source == InputDevice.SOURCE_MOUSE )
                {
                    // While the web view is showing, a DOWN closes it. No touch of any kind
                    // reaches native code in that case.
                    if ( GluWebView.instance != null && GluWebView.instance.isShowing() == true )
                    {
                        if ( event.getAction() == MotionEvent.ACTION_DOWN )
                            GameLet.instance.closeWebView();
                    }
                    else
                    {
                        // Example: getAction() 0x106 gives pointerIndex 1 and action 6, a pointer
                        // up.
                        int pointerIndex = ( event.getAction() >> MT_ACTION_SHIFT );
                        int action = event.getAction() & MT_ACTION_MASK;
                        
                        // If no multitouch is supported then just treat any possible multitouch action as an invalid overflow of action, i.e. use the real action
                        if ( GameLet.instance.m_multiTouchSupported == false )
                        {
                            switch ( action )
                            {
                            case MotionEvent.ACTION_DOWN:
                                touchEventToNative( MotionEvent.ACTION_DOWN, (int)event.getX(), (int)event.getY(), 0 );
                                break;
                            case MotionEvent.ACTION_UP:
                                touchEventToNative( MotionEvent.ACTION_UP, (int)event.getX(), (int)event.getY(), 0 );
                                break;
                            case MotionEvent.ACTION_MOVE:
                                touchEventToNative( MotionEvent.ACTION_MOVE, (int)event.getX(), (int)event.getY(), 0 );
                                break;
                            }
                        }
                        else
                        {
                            switch ( action )
                            {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                // Plain DOWN and UP always describe the pointer at index 0.
                                touchEventToNative( action, (int)event.getX(), (int)event.getY(), GluUtil.reflectedMotionEventGetPointerId( event, 0 ) );
                                break;
                            case MotionEvent.ACTION_MOVE:
                            {
                                // Each pointer's move is sent on its own; touchEventToNative drops
                                // moves for ids that hold no slot.
                                int pointCount = GluUtil.reflectedMotionEventGetPointerCount( event );

                                for ( int i = 0; i < pointCount; ++i )
                                {
                                    int pointerId = GluUtil.reflectedMotionEventGetPointerId( event, i );
                                    
                                    touchEventToNative( MotionEvent.ACTION_MOVE, GluUtil.reflectedMotionEventGetX( event, i ), GluUtil.reflectedMotionEventGetY( event, i ), pointerId );
                                }
                                break;
                            }
                            case ACTION_MT_POINTER_DOWN:
                            case ACTION_MT_POINTER_UP:
                            {
                                // The pointer index comes from the action bits, not from index 0.
                                int pointerId = GluUtil.reflectedMotionEventGetPointerId( event, pointerIndex );

                                if ( action == ACTION_MT_POINTER_UP )
                                {
                                    touchEventToNative( MotionEvent.ACTION_UP, GluUtil.reflectedMotionEventGetX( event, pointerIndex ), GluUtil.reflectedMotionEventGetY( event, pointerIndex ), pointerId );
                                }
                                else if ( action == ACTION_MT_POINTER_DOWN )
                                {
                                    touchEventToNative( MotionEvent.ACTION_DOWN, GluUtil.reflectedMotionEventGetX( event, pointerIndex ), GluUtil.reflectedMotionEventGetY( event, pointerIndex ), pointerId );
                                }
                                
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
                else
                {
                    Debug.printTouch( "Input event from invalid source", event );
                }
            }
        }
        
        return true;
    }
    
    /**
     * Remaps the id, clamps the point to the screen, filters small moves of pointer 0, finds or
     * takes a slot and queues the matching GluJNI call. It then updates the touch count and the
     * menu-key block flag. Native code receives the slot index, except for id 1048584, which is
     * passed as is.
     */
    public void touchEventToNative( final int eventId, int x, int y, int pointerId )
    {
        // PSP pointer 1 (512 + 1) is reported under the touchpad id
        if ( pointerId == 513 )
        {
            // The remap happens before the slot lookup, so the slot stores 1048584, and later
            // events for id 513 find it.
            pointerId = 1048584;
        }

        Debug.log( "" + pointerId + ": " + Debug.getTouchEventAsString( eventId ) + " (" + x + ", " + y + ")" );

        if ( TOUCH_MOVE_THRESHOLD == -1 ) TOUCH_MOVE_THRESHOLD = GluUtil.scaleRelativeToG1( 10 );

        // Clamp to the screen bounds
        if ( x < 0 ) x = 0;
        else if ( x >= GluUtil.getScreenWidth() ) x = GluUtil.getScreenWidth() - 1;

        if ( y < 0 ) y = 0;
        else if ( y >= GluUtil.getScreenHeight() ) y = GluUtil.getScreenHeight() - 1;


        // Final copies of the clamped values for the queued Runnables.
        final int touchX = x;
        final int touchY = y;
        final int touchPointerId = pointerId;
        
        if ( eventId == MotionEvent.ACTION_MOVE )
        {
            // Move filter, pointer 0 only. With a threshold of 10 and a down at (100, 100), a move
            // to (105, 108) is dropped. A move to (112, 100) passes and clears the stored point,
            // so later moves all pass until the next down.
            if ( m_lastX != -1 && m_lastY != -1 && pointerId == 0 )
            {
                if ( Math.abs( x - m_lastX ) < TOUCH_MOVE_THRESHOLD &&
                     Math.abs( y - m_lastY ) < TOUCH_MOVE_THRESHOLD )
                {
                    // Returning here skips the touch-count clamp and the menu-key flag update
                    // below.
                    return;
                }
                else
                {
                    m_lastX = -1;
                    m_lastY = -1;
                }
            }

            // A move whose id owns no slot is dropped.
            for ( int i = 0; i < m_realPointerIds.length; i++ )
                if ( m_realPointerIds[i] == pointerId )
                {
                    final int slot = i;
                    
                    queueEvent( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ( touchPointerId == 1048584 )
                            {
                                GluJNI.pointerDragged( touchX, touchY, 1048584 );
                            }
                            else
                            {
                                GluJNI.pointerDragged( touchX, touchY, slot );
                            }
                        }
                    });
                    
                    break;
                }
        }
        else if ( eventId == MotionEvent.ACTION_DOWN )
        {
            if ( pointerId == 0 )
            {
                m_lastX = x;
                m_lastY = y;
            }

            // The first free slot is taken. If none is free, the down is dropped and the count is
            // unchanged, so the later up for that id finds no slot and is dropped too.
            for ( int i = 0; i < m_realPointerIds.length; i++ )
                if ( m_realPointerIds[i] == NO_TOUCH )
                {
                    m_realPointerIds[i] = pointerId;
                    final int slot = i;

                    queueEvent( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Debug.log("down processed");
                            if ( touchPointerId == 1048584 )
                            {
                                GluJNI.pointerPressed( touchX, touchY, 1048584 );
                            }
                            else
                            {
                                GluJNI.pointerPressed( touchX, touchY, slot );
                            }
                        }
                    });

                    // Counted only when a slot was taken.
                    m_touchCount++;
                    break;
                }
        }
        else if ( eventId == MotionEvent.ACTION_UP )
        {
            if ( pointerId == 0 )
            {
                m_lastX = -1;
                m_lastY = -1;
            }

            // Only the slot owned by this id is freed. An up for an unknown id queues nothing.
            for ( int i = 0; i < m_realPointerIds.length; ++i )
                if ( m_realPointerIds[i] == pointerId )
                {
                    m_realPointerIds[i] = NO_TOUCH;
                    final int slot = i;
                    
                    queueEvent( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Debug.log( "up processed" );
                            if ( touchPointerId == 1048584 )
                            {
                                GluJNI.pointerReleased( touchX, touchY, 1048584 );
                            }
                            else
                            {
                                GluJNI.pointerReleased( touchX, touchY, slot );
                            }
                        }
                    });

                    m_touchCount--;
                    break;
                }
        }
        
        // Keeps the count in 0..TOUCHES_LIMIT, e.g. the extra decrements after
        // resetInputManagement zeroed it.
        if ( m_touchCount > TOUCHES_LIMIT )
        {
            m_touchCount = TOUCHES_LIMIT;
        }     
        else if ( m_touchCount < 0 )
        {
            m_touchCount = 0;  // we don't want to get into a bad state here.
        }
            
        // On devices without badly positioned menu keys, this is always false.
        m_blockMenuKeys = ( Device.badlyPositionedMenuKeys() == true ? ( m_touchCount != 0 ) : false );
    }

    @Override
    public boolean onTrackballEvent( MotionEvent ev )
    {
        Debug.printTouch( "trackball", ev );
        // Returning false leaves the trackball event unconsumed.
        return false;
    }

    // Returns -1 for points beyond the PSP touch area's right edge.
    private int getAdjustedPSPX( MotionEvent event, int index )
    {
        int actualX = GluUtil.reflectedMotionEventGetX( event, index );

        // Examples: 400 becomes -1, which the caller drops (an up it sends at 360); -3 becomes 360.
        if ( actualX > 360 )
        {
            actualX = -1;
        }
        else if ( actualX < 0 )
        {
            actualX = 360;
        }

        // The result is -1 or lies in 0..360; in-range values pass through, so 200 stays 200.
        return ( actualX );
    }

    /**
     * Tests the X coordinate, so it returns -1 for the same points as getAdjustedPSPX. Y is raised
     * to 0 when negative but has no upper limit here; touchEventToNative clamps it later.
     */
    private int getAdjustedPSPY( MotionEvent event, int index )
    {
        int actualY = 0;

        // Points beyond the right edge are marked with -1
        if ( GluUtil.reflectedMotionEventGetX( event, index ) > 360 )
        {
            actualY = -1;
        }
        else
        {
            actualY = GluUtil.reflectedMotionEventGetY( event, index );

            if ( actualY < 0 )
            {
                actualY = 0;
            }
        }

        return ( actualY );
    }

    /**
     * Adds 512 to every touchpad pointer id before calling touchEventToNative. Id 0 becomes 512,
     * and id 1 becomes 513, which touchEventToNative remaps. Because the ids are never 0, the move
     * filter there never applies to touchpad points.
     */
    private void onPSPEvent( MotionEvent event )
    {
        // On devices without multitouch support the event is only logged.
        if ( GameLet.instance.m_multiTouchSupported == false )
        {
            Debug.printTouch( "How did some random non-MT device get into PSP code?", event );
        }
        else
        {
            int pointerIndex = ( event.getAction() >> MT_ACTION_SHIFT );
            int action = event.getAction() & MT_ACTION_MASK;
            
            switch ( action )
            {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                int id = GluUtil.reflectedMotionEventGetPointerId(event, 0) + 512;
                int x = getAdjustedPSPX( event, 0 );
                int y = getAdjustedPSPY( event, 0 );

                Debug.log( "Sending action " + event.getAction() + " to point (" + x + ", " + y + ") from pointerID " + id );

                // Points flagged -1 by the adjust helpers are not forwarded, but for an up.
                if ( x != -1 && y != -1 )
                {
                    touchEventToNative( action, x, y, id );
                }
                // An up beyond the right edge is sent at the edge, so that its slot is freed.
                else if ( action == MotionEvent.ACTION_UP )
                {
                    // The raw Y is used here; touchEventToNative clamps it to the screen.
                    touchEventToNative( action, 360, GluUtil.reflectedMotionEventGetY( event, 0 ), id );
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointCount = GluUtil.reflectedMotionEventGetPointerCount( event );

                for ( int i = 0; i < pointCount; ++i )
                {
                    int messedId = GluUtil.reflectedMotionEventGetPointerId( event, i ) + 512;
                    int messedX = getAdjustedPSPX( event, i );
                    int messedY = getAdjustedPSPY( event, i );

                    Debug.log( "Sending action " + event.getAction() + " to point (" + messedX + ", " + messedY + ") from pointerID " + messedId );

                    // A move beyond the right edge is skipped for that pointer, while the other
                    // pointers in the event are still sent.
                    if ( messedX != -1 && messedY != -1 )
                    {
                        touchEventToNative( MotionEvent.ACTION_MOVE, messedX, messedY, messedId );
                    }
                }
                break;
            case ACTION_MT_POINTER_UP:
            case ACTION_MT_POINTER_DOWN:

                // The pointer index from the action bits selects the point, as in onTouchEvent.
                int messedId = GluUtil.reflectedMotionEventGetPointerId( event, pointerIndex ) + 512;
                int realX = getAdjustedPSPX( event, pointerIndex );
                int realY = getAdjustedPSPY( event, pointerIndex );

                Debug.log( "Sending action " + event.getAction() + " to point (" + realX + ", " + realY + ") from pointerID " + messedId );

                if ( realX != -1 && realY != -1 )
                {
                    if ( action == ACTION_MT_POINTER_UP )
                    {
                        touchEventToNative( MotionEvent.ACTION_UP, realX, realY, messedId );
                    }
                    else if ( action == ACTION_MT_POINTER_DOWN )
                    {
                        touchEventToNative( MotionEvent.ACTION_DOWN, realX, realY, messedId );
                    }
                }
                else if ( action == ACTION_MT_POINTER_UP )
                {
                    touchEventToNative( MotionEvent.ACTION_UP, 360, GluUtil.reflectedMotionEventGetY( event, pointerIndex ), messedId );
                }
                break;
            default:
                break;
            }
        }
    }
}
