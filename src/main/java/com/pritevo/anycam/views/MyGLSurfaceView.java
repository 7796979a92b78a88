/*
 * Shows a bitmap as a texture on a 3D cylinder and lets the user turn it by touch. Touch events
 * run on the UI thread and change the cylinder's angles under a lock on the renderer. A background
 * thread keeps turning it by small steps after a vertical swipe. The GL thread draws each frame
 * from those angles. setDraws hands a new bitmap to the GL thread through a volatile flag, and the
 * next onDrawFrame uploads it into the texture that is bound at that moment.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MyGLSurfaceView extends GLSurfaceView 
{
/**
 * Degrees of turn per pixel of drag: 180/320 = 0.5625, so a 320 px drag turns the cylinder 180
 * degrees.
 */
private final float TOUCH_SCALE_FACTOR = 180.0f/320;        
private SceneRenderer mRenderer;                            
private float mPreviousX;                                  
private float mPreviousY;  
Bitmap bitmap;
private Handler handler;
private int lightAngle=90;
private int cont;
/**
 * Set by setDraws on the caller's thread and cleared on the GL thread, so it is volatile to make
 * the change visible across threads.
 */
private volatile boolean changeimg;
/**
 * Read by the rotation thread: isrun turns stepping on or off, isleft picks the direction, and
 * isstar records that the thread has been started.
 */
private volatile boolean isleft,isrun,isstar;
/**
 * x_down and x_up hold vertical (Y) coordinates despite their names; only those two are used.
 */
private float x_down,y_down,x_up,y_up;
 public MyGLSurfaceView(Context context, Bitmap bitmap) 
 {             
	 super(context);        
	 this.bitmap=bitmap;
	 mRenderer = new SceneRenderer();
	 // GLSurfaceView allows setRenderMode only after setRenderer has created its render thread, so
	 // these two calls must stay in this order.
	 setRenderer(mRenderer);
	 setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	 handler=new Handler();
	 cont=0;
	 changeimg=false;
 }
 @Override 
 public boolean onTouchEvent(MotionEvent e) 
 {         
	 float y = e.getY();        
	 float x = e.getX();     
	 switch (e.getAction()) 
	 { 
	 case MotionEvent.ACTION_DOWN: 
		 // Records where the press started and stops any automatic rotation, so touching the view
		 // halts it.
		 x_down=e.getY();
		 isrun=false;
		 break; 
	 case MotionEvent.ACTION_MOVE:            
		 // The change since the last event; vertical movement turns the cylinder about X and
		 // horizontal movement about Y.
		 float dy = y - mPreviousY;                
		 float dx = x - mPreviousX;              
		 // The rotation thread changes the same angles, so both threads take this lock.
		 synchronized (mRenderer) {
		 mRenderer.cylinder.mAngleX += dy * TOUCH_SCALE_FACTOR;                           
		 mRenderer.cylinder.mAngleY += dx * TOUCH_SCALE_FACTOR;            
		 }
		 requestRender();                          
		 break; 
	 case MotionEvent.ACTION_UP:               
		 x_up=e.getY();
		 // Example: a press at y=100 and a release at y=130 gives 30 > 10, so auto-rotation starts
		 // with isleft true; a release at y=70 starts it with isleft false.
		 if((x_up-x_down)>10 ) {
			 isleft=true;
			 isrun=true;
			 // A Thread can be started only once, so isstar keeps a second swipe from calling
			 // start again; later swipes only flip isrun and isleft.
			 if(!isstar){
				 isstar=true;
				 threadtrun.start();
			 }

		 }
		 else if((x_down-x_up)>10 )
		 {
			 isleft=false;
			 isrun=true;
			 if(!isstar){
				 isstar=true;
				 threadtrun.start();
			 }
		 }
		 else {
			 // A move of 10 px or less counts as a tap and stops auto-rotation.
			 isrun=false;
		 }
		 break; 
		 default:
	 } 
	 // Saved for every action, so the first MOVE after a DOWN measures from the press point.
	 mPreviousY = y;       
	 mPreviousX = x;        
	 return true; 
 } 
 private class SceneRenderer implements GLSurfaceView.Renderer 
 { 
	 DrawCylinder cylinder;                                      
	 public void onDrawFrame(GL10 gl)  
	 { 
		 // Clearing the flag before the upload means a setDraws during the upload sets it again
		 // and is picked up next frame.
		 if(changeimg){
			 changeimg=false;
			 Matrix m = new Matrix();
			 // Rotates the image -90 degrees about its center, the same as initTexture, so
			 // replaced images keep the same orientation on the cylinder.
			 m.setRotate(-90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);  
			 Bitmap bitmapTmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);  
			 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmapTmp, 0);
			 // texImage2D has already copied the pixels into GL, so the temporary bitmap can be
			 // freed.
			 bitmapTmp.recycle();
		 }
		 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);      
		 gl.glMatrixMode(GL10.GL_MODELVIEW);                                    
		 gl.glLoadIdentity();                                                   
		 gl.glPushMatrix(); 
		 float lx = 0;            
		 // With lightAngle 90 this gives ly = 7*cos 90 = 0 and lz = 7*sin 90 = 7; w = 0 makes
		 // GL_LIGHT1 a directional light.
		 float ly = (float) (7 * Math.cos(Math.toRadians(lightAngle)));             
		 float lz = (float) (7 * Math.sin(Math.toRadians(lightAngle)));             
		 float[]  positionParamsRed={lx,ly,lz,0};    
		 gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION,positionParamsRed, 0);       
		 initMaterial(gl);      
		 // Moves the cylinder 10 units in front of the camera, inside the near 1 to far 100 range
		 // set in onSurfaceChanged.
		 gl.glTranslatef(0,0,-10);                                               
		 cylinder.drawSelf(gl);           
		 gl.glPopMatrix();  
	 }  
	 public void onSurfaceChanged(GL10 gl, int width, int height)  
	 { 
		 gl.glViewport(0, 0, width, height);   
		 gl.glMatrixMode(GL10.GL_PROJECTION);                                  
		 gl.glLoadIdentity();                                                  
		 // Example: a 1080x1920 surface gives ratio 0.5625, so the frustum spans -0.5625..0.5625
		 // across and -1..1 up.
		 float ratio = (float) width / height;                                 
		 gl.glFrustumf(-ratio, ratio, -1, 1, 1, 100);                         
	 } 
	 public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	 {       
		 gl.glDisable(GL10.GL_DITHER);                                           
		 gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,GL10.GL_FASTEST);     
		 gl.glClearColor(0,0,0,0);                                           
		 gl.glShadeModel(GL10.GL_SMOOTH);                                       
		 gl.glEnable(GL10.GL_DEPTH_TEST);                                       
		 // Texture and cylinder are built here because this callback runs on the GL thread with a
		 // live context; cylinder is null until then.
		 int textureId=initTexture(gl,bitmap);                                  
		 cylinder = new DrawCylinder(9, 4.5f, 18, textureId);               
	 } 
 } 
 // Keeps rotating the cylinder after a swipe until the next touch, and ends when the view is
 // detached. Turns are made under the renderer's lock, as the touch's are.
 Thread threadtrun=new Thread()
 {
	 @Override
	 public void run()
	 {
		 while(!isInterrupted()){ 
			 if(isrun){
				 synchronized (mRenderer) {
				 // Example: mAngleZ = -250 becomes 250, then 250 % 180 = 70; 70 > 60, so the step
				 // turns about Y, otherwise about X.
				 float myf = mRenderer.cylinder.mAngleZ;         
				 if(myf<0){
					 myf=-myf;
				 }  
				 if(myf>180 ){
					 myf=myf%180;
				 }
				 if(myf>60){
					 if(isleft){
						 // Each step is 180/64 = 2.8125 degrees; with the 50 ms sleep that is
						 // about 56 degrees per second.
						 mRenderer.cylinder.mAngleY -= 180/64f;
					 }
					 else
					 {
						 mRenderer.cylinder.mAngleY += 180/64f; 
					 }
				 }
				 else{
					 if(!isleft){
						 mRenderer.cylinder.mAngleX -= 180/64f;
					 }
					 else
					 {
						 mRenderer.cylinder.mAngleX += 180/64f; 
					 }
				 }
				 }
				 requestRender();
			 }
			 try {
				 // Interrupting during sleep throws InterruptedException and clears the interrupt
				 // flag; the catch sets it again, so the while test ends the loop.
				 Thread.sleep(50);
			 } catch (Exception e) {  
				 e.printStackTrace();  
				 interrupt();
			 }  
		 }
	 }
 };
 @Override
 protected void onDetachedFromWindow()
 {
	 // Ends the rotation thread when the view leaves the window.
	 threadtrun.interrupt();
	 super.onDetachedFromWindow();
 }
 /**
  * Configures GL_LIGHT1 with dim grey ambient and full white diffuse and specular light, and turns
  * lighting on.
  */
 private void initLight(GL10 gl){

	 gl.glEnable(GL10.GL_LIGHTING); 

	 gl.glEnable(GL10.GL_LIGHT1);

	 float[] 

			 ret = {0.2f, 0.2f, 0.2f, 1.0f};
	 gl.glLightfv(GL10.GL_LIGHT1,
			 GL10.GL_AMBIENT, 
			 ret, 
			 0);

	 ret=new float[]{1.0f,1.0f,1.0f,1.0f};
	 gl.glLightfv(GL10.GL_LIGHT1, 
			 GL10.GL_DIFFUSE, 
			 ret,
			 0);
	 ret=new float[]{1f,1f,1f,1.0f};
	 gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, ret, 0); 
 }
 private void closeLight(GL10 gl){
	 gl.glDisable(GL10.GL_LIGHT1);      
	 gl.glDisable(GL10.GL_LIGHTING); 
 }
 /**
  * Gives front and back faces the same yellowish ambient, diffuse and specular color, with
  * shininess 100.
  */
 private void initMaterial(GL10 gl){

	 float ret[] = 
	 {
		 0.972549f, 0.9490196f, 0.5647059f, 1.0f
	 };

	 gl.glMaterialfv(
			 GL10.GL_FRONT_AND_BACK,
			 GL10.GL_AMBIENT, 
			 ret,
			 0);


	 ret=new float[]{0.9725490f,0.9490196f,0.5647059f,1.0f};
	 gl.glMaterialfv(
			 GL10.GL_FRONT_AND_BACK,
			 GL10.GL_DIFFUSE, 
			 ret,
			 0);


	 ret=new float[]{0.9725490f,0.9490196f,0.5647059f,1.0f};
	 gl.glMaterialfv(
			 GL10.GL_FRONT_AND_BACK,
			 GL10.GL_SPECULAR, 
			 ret,
			 0);

	 gl.glMaterialf(
			 GL10.GL_FRONT_AND_BACK,
			 GL10.GL_SHININESS, 
			 100);




 }
 /**
  * Only stores the bitmap and raises the flag; the GL thread uploads it in the next onDrawFrame.
  */
 public void setDraws(Bitmap bitmap)
 {  
	 this.bitmap=bitmap;	 
	 changeimg=true;
 }
 /**
  * Creates one texture name and binds it, sets mipmap filtering, automatic mipmap generation and
  * repeat wrapping, then uploads the image and returns the texture id.
  */
 public int initTexture(GL10 gl,Bitmap bitmapTmp)
 {   
	 int[] textures = new int[1]; 
	 gl.glGenTextures(1, textures, 0);
	 int currTextureId=textures[0]; 
	 gl.glBindTexture(GL10.GL_TEXTURE_2D, currTextureId);
	 gl.glTexParameterf
	 (
			 GL10.GL_TEXTURE_2D, 
			 GL10.GL_TEXTURE_MIN_FILTER,
			 GL10.GL_LINEAR_MIPMAP_NEAREST
			 );   
	 gl.glTexParameterf
	 (
			 GL10.GL_TEXTURE_2D, 
			 GL10.GL_TEXTURE_MAG_FILTER, 
			 GL10.GL_LINEAR_MIPMAP_LINEAR
			 );    
	 ((GL11)gl).glTexParameterf 
	 ( 
			 GL10.GL_TEXTURE_2D, 
			 GL11.GL_GENERATE_MIPMAP, 
			 GL11.GL_TRUE 
			 );    
	 gl.glTexParameterf
	 (
			 GL10.GL_TEXTURE_2D, 
			 GL10.GL_TEXTURE_WRAP_S, 
			 GL10.GL_REPEAT
			 ); 
	 gl.glTexParameterf
	 (
			 GL10.GL_TEXTURE_2D, 
			 GL10.GL_TEXTURE_WRAP_T, 
			 GL10.GL_REPEAT
			 );	    
	 // Uploads a rotated copy rather than the given bitmap; for a non-square image the copy's
	 // width and height are swapped.
	 Matrix m = new Matrix();
	 m.setRotate(-90, (float) bitmapTmp.getWidth() / 2, (float) bitmapTmp.getHeight() / 2);  
	 Bitmap bitmap = Bitmap.createBitmap(bitmapTmp, 0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight(), m, true);  
	 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	 bitmap.recycle();
	 return currTextureId;
 }
 
}
