package com.garviren.tencenttrtcvideocall;

/**
 * The <code>R</code> class for the android project
 */
public final class R {


    /**
     * The class that provides access to resources defined
     * in the <code>res/layout/main.xml</code> file.
     */
    public static final class layout {

        /**
         * The id for the main layout
         */
        public static final int main = 2131296335;

        private layout() {
        }
    }

    /**
     * The class that provides access to view ids.
     */
    public static final class id {

        /**
         * The id for the container view
         */
        public static final int container = 2131165255;

        private id() {
        }
    }

    /**
     * The class that provides access to string resources.
     */
    public static final class string {

        /**
         * The app name
         */
        public static final int app_name = 2131492936;

        private string() {

        }
    }

    private R() {
    }
}
