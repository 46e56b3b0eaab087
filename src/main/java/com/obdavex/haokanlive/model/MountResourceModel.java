package com.obdavex.haokanlive.model;

import java.util.List;

/**
 * Animation resources of every car, parsed by Gson from the "data" of the mount resource request
 * and cached as JSON in the app's files.
 */
public class MountResourceModel {

    /**
     * Null when "car_list" is absent; callers must check before iterating.
     */
    private List<CarListBean> car_list;

    public List<CarListBean> getCar_list() {
        return car_list;
    }

    public static class CarListBean {
        /**
         * Can be null for a car without resources.
         */
        private ResourceBean resource;

        public ResourceBean getResource() {
            return resource;
        }

        /**
         * Image names of one car's animation: the car frames, the cloud frames and the boarding
         * image of plane-type mounts. Lists and the image may be absent.
         */
        public static class ResourceBean {
            /**
             * Each of the three values can be null. Only plane-type mounts use airCraft_image.
             */
            private List<String> car_images;
            private List<String> cloud_images;
            private String airCraft_image;

            public List<String> getCar_images() {
                return car_images;
            }

            public List<String> getCloud_images() {
                return cloud_images;
            }

            public String getAirCraft_image() {
                return airCraft_image;
            }
        }
    }
}
