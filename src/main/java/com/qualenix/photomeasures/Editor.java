/*
 * Edits the measures drawn over one photo, which is named by the "fA" file id and "dA" folder id
 * extras. onCreate loads the photo and sets Primitive's shared canvas size, pixel scale and
 * orientation. It then wires a PrimitivesManager to the zoom view, the selected-primitive view and
 * this activity. The tool and style buttons update AppSettings and the selected primitive, and
 * label sub-editors send their Measure back through onActivityResult. Leaving through finish saves
 * the drawing, then the measured thumbnail.
 */
package com.qualenix.photomeasures;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qualenix.utils.ErrorLogger;
import com.qualenix.utils.ImageInfo;
import com.qualenix.utils.ImageUtils;
import com.qualenix.utils.Point;
import com.qualenix.utils.ViewUtils;

public class Editor extends BaseActivity
{
	public boolean editing=false;
	PrimitivesManager manager;
	MeasuresZoomView zoomView;
	SelectedPrimitiveView selectedView;
	private String fileId;
	private String folderId;
	private Bitmap photo;
	private ImageInfo info;
	private Primitive labelTarget;		//Whose label the open sub-editor edits
	private ImageView magnifier;
	private Bitmap loupe;
	private Paint crossPaint=new Paint();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.init(this);

		fileId=getIntent().getStringExtra("fA");
		folderId=getIntent().getStringExtra("dA");
		try
		{
			photo=ImageUtils.loadBitmap(fileId,folderId,true);
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(ex);
		}
		// manager is still null on this path, so the overridden finish skips both of its saves.
		if(photo==null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		//Model coordinates are the pixels of the stored photo
		Primitive.canvasSize=Point.of(photo.getWidth()/Primitive.sampleScale,photo.getHeight()/Primitive.sampleScale);
		// Scales against a 2048-pixel long side: a 4096 by 3072 canvas gives 2, and a 1024-pixel
		// one gives 0.5.
		Primitive.pixelScale=Math.max(Primitive.canvasSize.x,Primitive.canvasSize.y)/2048;
		info=ImageUtils.readImageInfo(fileId,folderId);
		Primitive.currentOrientation=Primitive.imageOrientation=info.orientation;

		setContentView(R.layout.editor);
		zoomView=(MeasuresZoomView)findViewById(R.id.zoom_view);
		selectedView=(SelectedPrimitiveView)findViewById(R.id.selected_view);
		magnifier=(ImageView)findViewById(R.id.magnifier);
		findViewById(R.id.zoom_in).setOnTouchListener(new EditorZoomTouchListener(zoomView,1));
		findViewById(R.id.zoom_out).setOnTouchListener(new EditorZoomTouchListener(zoomView,-1));
		crossPaint.setStrokeWidth(ViewUtils.scaleDp(1));

		manager=new PrimitivesManager(fileId,folderId,null);
		manager.zoomView=zoomView;
		manager.selectedView=selectedView;
		manager.editor=this;

		zoomView.manager=manager;
		zoomView.imageInfo=info;
		zoomView.primitives=manager.getPrimitives();
		zoomView.setBackground(photo);

		// Set now, so the caller gets both ids back however the editor is closed later.
		setResult(RESULT_OK,new Intent().putExtra("fA",fileId).putExtra("dA",folderId));

		manager.redraw();
		if(AppSettings.getLockImageEdit())
			manager.disableEditing();
		updateTools();
	}

	/**
	 * The active tool is drawn at full opacity and the others at half. Every mode from 2 up counts
	 * as the text tool.
	 */
	private void updateTools()
	{
		int tool=AppSettings.getDisplayMode();
		findViewById(R.id.tool_line).setAlpha(0==tool?1:.5f);
		findViewById(R.id.tool_angle).setAlpha(1==tool?1:.5f);
		findViewById(R.id.tool_text).setAlpha(tool>=2?1:.5f);
		((Button)findViewById(R.id.button_lock)).setText(AppSettings.getLockImageEdit()?R.string.kUnlock:R.string.kLock);
	}

	public void onToolLine(View v)
	{
		AppSettings.updateDisplayMode(0);
		updateTools();
	}

	public void onToolAngle(View v)
	{
		AppSettings.updateDisplayMode(1);
		updateTools();
	}

	public void onToolText(View v)
	{
		AppSettings.updateDisplayMode(2);
		updateTools();
	}

	public void onButtonLock(View v)
	{
		Boolean lock=!AppSettings.getLockImageEdit();
		AppSettings.updateLockImageEdit(lock);
		if(lock)
			manager.disableEditing();
		else
			manager.resumeEditing();
		updateTools();
	}

	public void onButtonStyle(View v)
	{
		View panel=findViewById(R.id.style_panel);
		panel.setVisibility(panel.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
	}

	/**
	 * The button's tag holds the new line type as a decimal string. manager.selected must be a
	 * Line, and showKeyboard shows the style button only for lines.
	 */
	public void onStyleButton(View v)
	{
		int type=Integer.parseInt((String)v.getTag());
		Line line=(Line)manager.selected;
		line.updateMeasureForStyle(type);	//Before the type changes: it reads the old one
		line.lineType=type;
		line.syncMeasureMode();
		AppSettings.updateLastTool(type);
		changeSelected();
		close();
	}

	public void onButtonFlip(View v)
	{
		((Line)manager.selected).toggleFlip();
		changeSelected();
	}

	public void onButtonDelete(View v)
	{
		manager.cancelEditing();
	}

	/**
	 * Every edit of the selection goes through here: its layout is redone, the drawing is flagged
	 * as changed, and everything is redrawn.
	 */
	private void changeSelected()
	{
		manager.selected.needsLayout=true;
		manager.changed=true;
		manager.redraw();
	}

	/**
	 * Remembers the primitive selected at launch, so the returned label goes to it even if the
	 * selection changes meanwhile. editing stays true until the result arrives.
	 */
	public void startForResult(Intent intent,int requestCode)
	{
		labelTarget=manager.selected;
		editing=true;
		startActivityForResult(intent,requestCode);
	}

	/**
	 * Only request 1500 with RESULT_OK, data and a remembered target is applied. The class loader
	 * lets the bundle rebuild the Measure. A target that is not a Line, Angle or Text keeps its
	 * label, but the drawing is still flagged as changed.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		editing=false;
		if(1500!=requestCode||RESULT_OK!=resultCode||data==null||labelTarget==null)
			return;

		Bundle b=data.getBundleExtra("PrimBundle");
		b.setClassLoader(Measure.class.getClassLoader());
		Measure m=b.getParcelable("PK");
		if(labelTarget instanceof Line)
			((Line)labelTarget).measure=m;
		else if(labelTarget instanceof Angle)
			((Angle)labelTarget).measure=m;
		else if(labelTarget instanceof Text)
			((Text)labelTarget).measure=m;

		manager.changed=true;
		manager.redraw();
	}

	//The edit bar of the selected primitive
	public void showKeyboard()
	{
		int lineOnly=manager.selected instanceof Line?View.VISIBLE:View.GONE;
		findViewById(R.id.button_style).setVisibility(lineOnly);
		findViewById(R.id.button_flip).setVisibility(lineOnly);
		findViewById(R.id.edit_bar).setVisibility(View.VISIBLE);
	}

	public void hideKeyboard()
	{
		findViewById(R.id.edit_bar).setVisibility(View.GONE);
	}

	//The magnifier: the drawing around the dragged point, twice as large, with a crosshair
	public void updateAt(Point p)
	{
		// toTarget turns the model point into the pixel space that both views draw in.
		Point at=Primitive.toTarget(p);

		int size=ViewUtils.dpToPx(116);
		if(loupe==null)
			loupe=Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(loupe);
		c.drawColor(Color.BLACK);
		c.save();
		// Centre, scale by 2, then shift by the point. With a 232-pixel loupe, a point at
		// (300,200) lands on (116,116) under the crosshair, and the loupe covers 58 pixels on each
		// side of it.
		c.translate(size/2f,size/2f);
		c.scale(2,2);
		c.translate(-at.x,-at.y);
		zoomView.draw(c);
		selectedView.draw(c);
		c.restore();
		c.drawLine(size/2f,0,size/2f,size,crossPaint);
		c.drawLine(0,size/2f,size,size/2f,crossPaint);
		magnifier.setImageBitmap(loupe);
		magnifier.invalidate();

		float corner=size*1.5f;		//Out of the finger's way
		// The loupe stays at the left edge unless the point lies in the top-left square of 1.5
		// loupe sizes. In that case it moves to the right edge, 20 dp in.
		magnifier.setTranslationX(at.x<corner&&at.y<corner?zoomView.getWidth()-size-ViewUtils.scaleDp(20):0);
	}

	public void showSelection()
	{
		magnifier.setVisibility(View.VISIBLE);
	}

	public void showEditor()
	{
		magnifier.setVisibility(View.GONE);
	}

	public void close()
	{
		findViewById(R.id.style_panel).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed()
	{
		// With a selection, back goes to the manager instead of closing the editor.
		if(manager!=null&&manager.selected!=null)
			manager.onBackPressed();
		else
			finish();
	}

	//Leaving saves the drawing, then the thumbnail with the measures (drawing it off screen changes the primitives' layout)
	@Override
	public void finish()
	{
		// When the manager was never built or finishing has already begun, both saves are skipped,
		// so a repeated call saves once.
		boolean leaving=manager!=null&&!isFinishing();
		if(leaving)
			manager.finishEdit(true);
		super.finish();
		if(leaving)
			ImageUtils.saveMeasuredImage(photo,manager.getPrimitives(),info,folderId,fileId);
	}

	@Override
	protected void saveState()
	{
		// Once finishing, finish has already called finishEdit on the manager, so only an editor
		// that is still open saves here.
		if(manager!=null&&!isFinishing())
			manager.save();
	}
}
