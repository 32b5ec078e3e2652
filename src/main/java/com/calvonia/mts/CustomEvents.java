/*
 * Defines the event objects and single-method listener interfaces that carry progress values,
 * thread outcomes, status or error text and captured images from a source to its listeners. Each
 * event extends EventObject, so it holds the object that raised it plus one payload that is set in
 * the constructor and read back through an accessor.
 */
package com.calvonia.mts;

import java.awt.image.BufferedImage;
import java.util.EventObject;

/**
 * Event and listener types for progress, status, messages and image capture.
 */
public class CustomEvents {
	
    /**
     * Carries a single integer progress value, and the code places no range on it.
     */
    public static class ProgressEvent extends EventObject {
        private int _pv;

        public ProgressEvent(Object source, int value) {
            super(source);
            _pv = value;
        }
        public int value() {
            return _pv;
        }
    }

    public static interface ProgressListener {
        public void progressValue(ProgressEvent pe);
    }

    public static class ThreadStatusEvent extends EventObject {
    	    	
    	/**
    	 * The outcome a ThreadStatusEvent reports; the event holds exactly one of these three
    	 * values, or null if it was constructed with null.
    	 */
    	public enum Status { FINISH, ERROR, ABORT }
    	
    	private Status _status;
        public ThreadStatusEvent(Object source, Status status) {
            super(source);
            _status = status;
        }
        public Status status() {
            return _status;
        }
    }

    public static interface ThreadStatusListener {
        public void threadStatus(ThreadStatusEvent se);
    }

    public static class StatusMessageEvent extends EventObject {
    	protected String _msg;
    	
        public StatusMessageEvent(Object source, String message) {
            super(source);
            _msg = message;
        }
        
        public String message() { return _msg; }
    }

    /**
     * As a subclass, an error event can also be passed to any StatusMessageListener, because
     * statusMessage accepts it.
     */
    public static class ErrorMessageEvent extends StatusMessageEvent {
        public ErrorMessageEvent(Object source, String message) {
        	super(source, message);
        }
    }

    public static interface StatusMessageListener {
        public void statusMessage(StatusMessageEvent sme);
    }
    
    public static interface ErrorMessageListener {
        public void errorMessage(ErrorMessageEvent sme);
    }
        
    public static class ImageCaptureEvent extends EventObject {
    	
    	private ImageEventData _data;
    	
    	/**
    	 * Pairs a captured image with its integer number, so a listener gets both from one event.
    	 */
    	public static class ImageEventData {
    		private BufferedImage _image;
    		private int _img_num;

    		public ImageEventData(BufferedImage image, int img_num) {
    			_image = image;
    			_img_num = img_num;
    		}
    		
			public BufferedImage getImage() {
				return _image;
			}
			
			public int getNum() { return _img_num; }
    	}
    	
         public ImageCaptureEvent(Object source, ImageEventData data) {
             super(source);
             _data = data;
         }

		public ImageEventData getEventData() { return _data; }
     }

     public static interface ImageCaptureListener {
         public void imageEvent(ImageCaptureEvent ce);
     }
}
