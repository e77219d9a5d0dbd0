package com.drarovel.farmaan;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;

import app.task.BridgeCallTask;
import app.task.CallbackTask;
import app.task.CrashLogHandler;
import app.task.FileTask;
import app.task.MapLoadTask;
import app.task.OneShotLocationListener;
import app.task.PagePreviewTask;
import app.task.PdfTextTask;
import app.task.ShareTask;
import app.task.TtsInitListener;

import base.BaseActivity;

import methodchannel.MethodResult;

import channels.MessageSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jobs.ActivityJob;

import shared.Closeables;

import state.DoneFlag;

import text.StringMatch;

public final class MainActivity extends BaseActivity
{
	/**
	 * Single-threaded, so picker jobs run one at a time in the order they were submitted.
	 */
	public final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
	public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public PdfRenderer pdfRenderer;
	public String currentPdfPath;
	public static final int NONE = 0;
	/* Receives the install failures that onNewIntent reports. */
	public MessageSender installCallback;

	/*
	 * Speaks the text in Hindi or Indian English. Without Hindi voice data it gives up; without
	 * Indian English it falls back to plain English. The rate is clamped to [0.3, 2.0].
	 */
	public static boolean speak(MainActivity activity, boolean hindi, float rate, String text)
	{
		TextToSpeech tts = activity.tts;
		if(tts != null)
		{
			int result = tts.setLanguage(hindi ? new Locale("hi", "IN") : new Locale("en", "IN"));
			// Missing Hindi voice data means nothing is spoken. English falls back without
			// checking the second result.
			if(result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA)
			{
				if(hindi) return false;
				tts.setLanguage(Locale.ENGLISH);
			}
			// For example, 5.0 becomes 2.0 and 0.1 becomes 0.3.
			if(rate < SPEECH_RATE_MIN) rate = SPEECH_RATE_MIN;
			else if(rate > SPEECH_RATE_MAX) rate = SPEECH_RATE_MAX;
			tts.setSpeechRate(rate);
			// QUEUE_FLUSH drops anything still being spoken. Only SUCCESS counts as spoken.
			if(tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "farmaan") == TextToSpeech.SUCCESS) return true;
		}
		return false;
	}

	public static HashMap buildLocationResult(String status, Location location)
	{
		HashMap map = new HashMap();
		// "status" is always present. "lat" and "lon" appear only with a location.
		map.put("status", status);
		if(location != null)
		{
			map.put("lat", location.getLatitude());
			map.put("lon", location.getLongitude());
		}
		return map;
	}

	/*
	 * Returns the picture's width and height as displayed, i.e. swapped when its EXIF orientation
	 * turns it on its side.
	 */
	public static HashMap readImageSize(String srcPath)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Reads bounds only, without allocating pixels. A non-image leaves the sizes at 0 or
		// below.
		BitmapFactory.decodeFile(srcPath, o);
		if(o.outWidth <= 0 || o.outHeight <= 0) throw new IllegalArgumentException("This file is not a picture");
		boolean swap = false;
		try
		{
			// An unreadable EXIF block counts as no rotation. Transpose and transverse also swap
			// the sides here.
			int orient = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			swap = orient == ExifInterface.ORIENTATION_ROTATE_90 || orient == ExifInterface.ORIENTATION_ROTATE_270
					|| orient == ExifInterface.ORIENTATION_TRANSPOSE || orient == ExifInterface.ORIENTATION_TRANSVERSE;
		}
		catch(Throwable ignored)
		{}
		HashMap map = new HashMap();
		map.put("width", swap ? o.outHeight : o.outWidth);
		map.put("height", swap ? o.outWidth : o.outHeight);
		return map;
	}

	@Override
	public final void onDestroy()
	{
		try
		{
			if(tts != null)
			{
				tts.shutdown();
			}
		}
		catch(Exception ignored)
		{}
		// Cleared even if shutdown threw, so the engine is never reused after destroy.
		tts = null;
		// The renderer is closed on its own thread, after the PDF work already queued; then both
		// executors let their threads end, so they no longer hold this activity.
		secondaryExecutor.execute(this::closePdfRenderer);
		secondaryExecutor.shutdown();
		workExecutor.shutdown();
		super.onDestroy();
	}

	public final void closePdfRenderer()
	{
		try
		{
			if(pdfRenderer != null) pdfRenderer.close();
		}
		catch(Throwable ignored)
		{}
		// Cleared even when close fails, so the next openPdf always builds a fresh renderer.
		pdfRenderer = null;
		currentPdfPath = null;
	}

	/*
	 * Fetches the current location on demand. Reports why it couldn't: no location service
	 * ("none"), location off ("off"), nothing found ("none").
	 */
	public final void fetchLocation(MethodResult callback)
	{
		LocationManager lm = null;
		try
		{
			Object service = getSystemService(Context.LOCATION_SERVICE);
			if(service instanceof LocationManager) lm = (LocationManager) service;
		}
		catch(Throwable ignored)
		{}
		if(lm == null)
		{
			callback.success(buildLocationResult("none", null));
			return;
		}

		boolean on;
		try
		{
			// From API 28 the master location switch decides. Before that, only the network
			// provider is checked. If the check throws, location is assumed on.
			on = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? lm.isLocationEnabled() : lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch(Throwable t)
		{
			on = true;
		}
		if(!on)
		{
			callback.success(buildLocationResult("off", null));
			return;
		}

		/* A cached fix counts only if it's fresh; the newest of the network and passive fixes wins. */
		long now = System.currentTimeMillis();
		// 72 × 3,600,000 ms = 259,200,000 ms.
		long maxAge = 72L * 60L * 60L * 1000L;   /* 72 hours */
		Location best = null;
		String[] providers = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
		for(String p : providers)
		{
			try
			{
				Location loc = lm.getLastKnownLocation(p);
				if(loc == null) continue;
				/* Fresh only (not older than 72 hours). A fix dated in the future also passes. */
				if(now - loc.getTime() > maxAge) continue;
				// The newest fix wins. On a tie, the network fix, checked first, is kept.
				if(best == null || loc.getTime() > best.getTime()) best = loc;
			}
			catch(Throwable ignored)
			{}
		}
		if(best != null)
		{
			callback.success(buildLocationResult("ok", best));
			return;
		}

		/* No fresh fix ready — ask once for a network fix. The listener and a 12 s timeout race;
		 * the shared flag lets exactly one of them reply. */
		final DoneFlag taken = new DoneFlag();
		OneShotLocationListener listener = new OneShotLocationListener(taken, lm, callback, this);
		try
		{
			// The update is delivered on the main looper, the same thread the timeout runs on, so
			// the two never run at once.
			lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
		}
		catch(Throwable t)
		{
			/* Can't even start the request, so answer now. */
			taken.done = true;
			callback.success(buildLocationResult("none", null));
			return;
		}
		CallbackTask timeout = new CallbackTask(taken, lm, listener, callback, this);
		// Without this 12 s timeout, a request that never answers would leave the callback waiting
		// forever.
		mainHandler.postDelayed(timeout, 12000L);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each callback is taken and cleared before use, so a repeated result cannot deliver
		// twice.
		if(requestCode == 4713 && multiPickCallback != null)
		{
			final MethodResult cb = multiPickCallback;
			multiPickCallback = null;
			final ArrayList<Uri> uris = new ArrayList<>();
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				/* A single pick may come back as getData() rather than a ClipData, so handle both. */
				ClipData clip = data.getClipData();
				if(clip != null)
				{
					for(int i = 0; i < clip.getItemCount(); i++)
					{
						Uri u = clip.getItemAt(i).getUri();
						if(u != null) uris.add(u);
					}
				}
				else
				{
					Uri u = data.getData();
					if(u != null) uris.add(u);
				}
			}
			// An empty list is delivered right away on this thread. Otherwise reading the URIs is
			// handed to the work executor.
			if(uris.isEmpty()) cb.success(new ArrayList<>());
			else workExecutor.execute(new ActivityJob(this, uris, cb, 1));
			return;
		}
		if(requestCode != 4712 || singlePickCallback == null) return;
		final MethodResult cb = singlePickCallback;
		singlePickCallback = null;
		final Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
		// A cancel or a missing URI answers with an empty string.
		if(uri == null) cb.success("");
		else workExecutor.execute(new ActivityJob(this, uri, cb, 2));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/* Log any uncaught crash to last_crash.txt, then pass it on to the handler that was set
		 * before. Wrapped in try/catch so it can never itself break onCreate. */
		try
		{
			Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
			// Skipped when already installed, so a recreated activity doesn't chain the logger to
			// itself.
			if(!(prev instanceof CrashLogHandler))
			{
				Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(new File(getFilesDir(), "last_crash.txt"), prev));
			}
		}
		catch(Throwable t)
		{}
		/* The Dart screens call in over the "farmaan" channel, which also carries the installer's
		 * failures back. */
		installCallback = new MessageSender(getMessenger(), "farmaan");
		installCallback.setCallHandler(this::onCall);
	}

	/*
	 * Runs one call from the Dart side: PDF work on secondaryExecutor, which holds the open
	 * renderer, the rest on workExecutor; the pickers, the location and speech through Android.
	 */
	public final void onCall(String method, Object arguments, MethodResult result)
	{
		HashMap a = arguments instanceof HashMap ? (HashMap) arguments : new HashMap();
		String path = (String) a.get("path");
		switch(method)
		{
			case "sha256": workExecutor.execute(new FileTask(this, path, result, 0)); break;
			case "imageSize": workExecutor.execute(new FileTask(this, path, result, 3)); break;
			case "resizeImage": workExecutor.execute(new MapLoadTask(this, path, number(a, "width"), number(a, "height"), number(a, "maxKb"), Boolean.TRUE.equals(a.get("backdrop")), result)); break;
			case "pdfPageCount": secondaryExecutor.execute(new FileTask(this, path, result, 2)); break;
			case "pdfPage": secondaryExecutor.execute(new PagePreviewTask(number(a, "page"), number(a, "width"), number(a, "quality"), this, path, result)); break;
			case "pdfText": secondaryExecutor.execute(new PdfTextTask(number(a, "start"), number(a, "count"), 0, this, path, result)); break;
			case "pdfLinks": secondaryExecutor.execute(new PdfTextTask(number(a, "start"), number(a, "count"), 1, this, path, result)); break;
			case "shareFile": workExecutor.execute(new ShareTask(this, (String) a.get("name"), path, (String) a.get("mime"), (String) a.get("text"), result)); break;
			case "shareApp": workExecutor.execute(new CallbackTask(this, a.get("name"), a.get("text"), result, 1)); break;
			case "saveToDownloads": workExecutor.execute(new BridgeCallTask((String) a.get("name"), (String) a.get("mime"), this, path, result)); break;
			case "installUpdate": workExecutor.execute(new FileTask(this, path, result, 1)); break;
			case "pickImage":
				singlePickCallback = result;
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 4712);
				break;
			case "pickImages":
				multiPickCallback = result;
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 4713);
				break;
			case "location":
				if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) fetchLocation(result);
				else
				{
					permissionCallback = result;
					requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4713);
				}
				break;
			case "speak":
				boolean hindi = Boolean.TRUE.equals(a.get("hindi"));
				float rate = a.get("rate") instanceof Number ? ((Number) a.get("rate")).floatValue() : 1f;
				String text = (String) a.get("text");
				// The engine is made on first use; its listener speaks once it is ready.
				if(tts == null) tts = new TextToSpeech(this, new TtsInitListener(this, result, hindi, rate, text));
				else result.success(ttsReady && speak(this, hindi, rate, text));
				break;
			default: result.notImplemented();
		}
	}

	/* Dart's ints arrive as Integer or Long; a missing one is 0. */
	public static int number(HashMap arguments, String key)
	{
		Object value = arguments.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		/* The package installer reports the install outcome here. */
		if(Objects.equals(intent.getAction(), "farmaan.INSTALL_STATUS"))
		{
			// A missing status extra counts as a failure.
			int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
			if(status == PackageInstaller.STATUS_PENDING_USER_ACTION)
			{
				try
				{
					// The installer needs the user's confirmation. If it gives no intent to show,
					// that is reported as a failure.
					Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
					if(confirm != null)
					{
						startActivity(confirm);
					}
					else if(installCallback != null)
					{
						installCallback.send("installFailed", "Android did not show the install screen", null);
					}
				}
				catch(Throwable t)
				{
					if(installCallback != null)
					{
						String m = t.getMessage();
						installCallback.send("installFailed", m != null ? m : "Android did not show the install screen", null);
					}
				}
			}
			/* STATUS_SUCCESS needs no report. */
			else if(status != 0)
			{
				String message;
				switch(status)
				{
					case PackageInstaller.STATUS_FAILURE_BLOCKED:
						message = "The phone blocked the update. On Samsung: Settings > Security and privacy > Auto Blocker, switch it off and try again";
						break;

					case PackageInstaller.STATUS_FAILURE_ABORTED:
						message = "Update cancelled";
						break;

					case PackageInstaller.STATUS_FAILURE_INVALID:
						message = "The update file is damaged";
						break;

					case PackageInstaller.STATUS_FAILURE_CONFLICT:
						message = "This update is signed differently from the installed app";
						break;

					case PackageInstaller.STATUS_FAILURE_STORAGE:
						message = "Not enough free space for the update";
						break;

					case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
						message = "This update does not fit this phone";
						break;

					default:
						// Other codes use the installer's own message when it gives one.
						message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
						if(message == null) message = "The update was not installed";
						break;
				}
				// With no listener set, the message is dropped.
				if(installCallback != null) installCallback.send("installFailed", message, null);
			}
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 4713 && permissionCallback != null)
		{
			final MethodResult cb = permissionCallback;
			permissionCallback = null;
			// An empty result, from an interrupted request, counts as denied. Only the first
			// permission is checked.
			if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
				cb.success(buildLocationResult("denied", null));
			else fetchLocation(cb);
		}
	}

	/* PDF reader: the renderer is kept open and reused while the same file is read, and only
	 * recreated when the file changes. */

	public final PdfRenderer openPdf(String path) throws IOException
	{
		// The same path returns the open renderer. A different path closes the old one first.
		if(pdfRenderer != null && Objects.equals(currentPdfPath, path)) return pdfRenderer;
		closePdfRenderer();
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		try
		{
			pdfRenderer = new PdfRenderer(fd);
		}
		catch(Throwable t)
		{
			// A file that is not a PDF leaves the renderer unmade, so the descriptor is closed here.
			Closeables.closeAfterError(fd, t);
			throw t;
		}
		currentPdfPath = path;
		return pdfRenderer;
	}

	/*
	 * Resizes a picture into a JPEG in the cache, applying its EXIF rotation and either fitting it
	 * into the target box on white or, with backdrop, filling the box. Quality steps down until the
	 * file is at most maxKb; fits=false means even the lowest quality was too big.
	 */
	public final HashMap resizeImage(String srcPath, int width, int height, int maxKb, boolean backdrop) throws IOException
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, o);
		if(o.outWidth <= 0 || o.outHeight <= 0) throw new IllegalArgumentException("This file is not a picture");

		/* EXIF rotation: the displayed size swaps for a 90°/270° shot. */
		int rot = 0;
		try
		{
			int orient = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if(orient == ExifInterface.ORIENTATION_ROTATE_90) rot = 90;
			else if(orient == ExifInterface.ORIENTATION_ROTATE_180) rot = 180;
			else if(orient == ExifInterface.ORIENTATION_ROTATE_270) rot = 270;
		}
		catch(Throwable ignored)
		{}
		boolean swap = rot == 90 || rot == 270;
		int dispW = swap ? o.outHeight : o.outWidth;
		int dispH = swap ? o.outWidth : o.outHeight;

		/* 0 = keep that axis's source size; a missing one follows by aspect. */
		if(width <= 0 && height <= 0)
		{
			width = dispW;
			height = dispH;
		}
		else if(width <= 0) width = (int) ((long) dispW * height / dispH);
		else if(height <= 0) height = (int) ((long) dispH * width / dispW);
		/* Cap the long side at 3000 px. */
		int side = Math.max(width, height);
		// For example, 6000×4000 becomes 3000×2000.
		if(side > 3000) { width = (int) ((long) width * 3000 / side); height = (int) ((long) height * 3000 / side); }
		// Extreme aspect ratios can round a side down to 0.
		if(width < 1) width = 1;
		if(height < 1) height = 1;

		/* Decode with the largest power-of-two sample size that still leaves at least twice the
		 * target size. The raw bitmap is not yet rotated, so it is compared against the target in
		 * its own orientation. */
		int sampleW = swap ? height : width;
		int sampleH = swap ? width : height;
		int shrink = 1;
		while(o.outWidth / (shrink * 2) >= sampleW * 2 && o.outHeight / (shrink * 2) >= sampleH * 2) shrink *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = shrink;
		Bitmap src = BitmapFactory.decodeFile(srcPath, o2);
		if(src == null) throw new IllegalArgumentException("This picture could not be opened");

		if(rot != 0)
		{
			Matrix m = new Matrix();
			m.postRotate(rot);
			Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
			// createBitmap may return the same object when nothing changes, so the source is
			// recycled only if it was replaced.
			if(!rotated.equals(src)) src.recycle();
			src = rotated;
		}

		Bitmap canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(canvas);
		// The white fill shows in the margins of a fitted picture.
		cv.drawColor(Color.WHITE);
		// Max fills the box and crops the overflow evenly. Min fits it whole. Either way the
		// drawing is centred.
		float scale = backdrop ? Math.max((float) width / src.getWidth(), (float) height / src.getHeight())
				: Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
		float dw = src.getWidth() * scale, dh = src.getHeight() * scale;
		float dx = (width - dw) / 2f, dy = (height - dh) / 2f;
		RectF dst = new RectF(dx, dy, dx + dw, dy + dh);
		cv.drawBitmap(src, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		src.recycle();

		/* Binary search for the highest JPEG quality in [5,100] that fits maxKb; maxKb <= 0 means
		 * no limit. If even quality 5 is over maxKb, keep the quality-5 output and flag
		 * fits=false. */
		long maxBytes = (long) maxKb * 1024L;
		int lo = 5, hi = 100;
		byte[] best = null;
		int bestQ = 0;
		while(lo <= hi)
		{
			int mid = (lo + hi) / 2;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			canvas.compress(Bitmap.CompressFormat.JPEG, mid, b);
			byte[] bytes = b.toByteArray();
			// With no limit every pass succeeds, so the search ends at quality 100.
			if(maxBytes > 0 && bytes.length > maxBytes) hi = mid - 1;
			else { best = bytes; bestQ = mid; lo = mid + 1; }
		}
		boolean fits = true;
		// Only reached when even quality 5 is over the limit.
		if(best == null)
		{
			fits = false;
			bestQ = 5;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			canvas.compress(Bitmap.CompressFormat.JPEG, 5, b);
			best = b.toByteArray();
		}
		canvas.recycle();

		File dir = new File(getCacheDir(), "resize");
		//noinspection ResultOfMethodCallIgnored
		dir.mkdirs();
		// Earlier outputs are deleted, so only the newest path returned stays valid.
		File[] old = dir.listFiles();
		if(old != null)
			for(File f : old)
				if(StringMatch.startsWith(f.getName(), "out_")) //noinspection ResultOfMethodCallIgnored
					f.delete();
		File out = new File(dir, "out_" + System.currentTimeMillis() + ".jpg");
		try(FileOutputStream os = new FileOutputStream(out)) { os.write(best); }
		HashMap map = new HashMap();
		map.put("path", out.getPath());
		map.put("bytes", best.length);
		map.put("width", width);
		map.put("height", height);
		map.put("quality", bestQ);
		map.put("fits", fits);
		return map;
	}

	public MethodResult singlePickCallback;
	public MethodResult multiPickCallback;
	public MethodResult permissionCallback;

	public TextToSpeech tts;
	public boolean ttsReady = false;
	private static final float SPEECH_RATE_MIN = 0.3f;
	private static final float SPEECH_RATE_MAX = 2.0f;
}
