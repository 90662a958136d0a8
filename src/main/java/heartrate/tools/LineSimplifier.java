/*
 * Performs Ramer–Douglas–Peucker simplification over the shared points list. simplify takes two
 * points of that list and finds the interior point farthest from the line through them. It
 * recurses on both halves while that distance exceeds 1. Points are never removed; dropped ones
 * are flagged by setting their index to -1, so callers read the result from the index fields.
 */
package heartrate.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成算法： 
 *   Step 1. 如果点集的第一个点与最后一个点是相邻的，那么返回。
 *   否则我们连起第一个点与最后一个点，求所有点到这条直线的距离
 * Step 2. 如果所有点到直线的距离都小于距离阈值，取消两点之间
 *  的所有点。返回。
 * Step 3. 取最大距离点，求该点到递归Step 1。
 */
public class LineSimplifier {
   // 点集合
   public List<Point2> points = new ArrayList<Point2>();
   public LineSimplifier(List<Point2> points) {
      this.points = points;
   }
   /**
    * start and end are found with indexOf, which compares Point2 references because Point2 does
    * not override equals. start must precede end; otherwise ds stays empty and ds.get(0) throws.
    * Example: from (0,0) to (10,0), A=0, B=1, C=0, so interior point (5,3) lies 3 away and forces
    * a split there.
    */
   public void simplify(Point2 start, Point2 end) {
      double A,B,C;    //描述直线的方程Ax+By+C = 0 
      List<Double> ds; //点到直线距离的集合
      double d;
      Point2 farthest = null;
      // A, B and C are divided by the segment length, so A²+B² is 1. If start and end share
      // coordinates, that length is 0, every distance is NaN, d > 1 is false, and all points
      // between them get flagged.
      A =  (start.getPosY()-end.getPosY())/Math.sqrt(Math.pow(start.getPosY() - end.getPosY(),2)+
         Math.pow(start.getPosX() - end.getPosX(),2));
      B = (end.getPosX()-start.getPosX() )/Math.sqrt(Math.pow(start.getPosY() - end.getPosY(),2)+
         Math.pow(start.getPosX() - end.getPosX(),2));
      C = (start.getPosX()*end.getPosY()-end.getPosX()*start.getPosY())/Math.sqrt(Math.pow(start.getPosY() - end.getPosY(),2)+
         Math.pow(start.getPosX() - end.getPosX(),2));
      int bp = this.points.indexOf(start);
      int ep = this.points.indexOf(end);
      if(ep == (bp +1))
         return;
      ds = new ArrayList<Double>();
      for(int i = bp +1; i < ep; i ++){
         d = Math.abs(points.get(i).getPosX() * A  + points.get(i).getPosY()*B + C)/Math.sqrt(Math.pow(A, 2)+Math.pow(B, 2)) ;
         ds.add(d);
      }
      d =  ds.get(0);
      for(int i=1;i<ds.size();i++)
         if(ds.get(i)>d)
            d =  ds.get(i);
      if (d > 1) {
         for (int i = bp + 1; i < ep; i++) {
            // Recomputing with the identical expression reproduces d exactly, so at least one
            // point matches and farthest is set.
            double dist = Math.abs(points.get(i).getPosX() * A  + points.get(i).getPosY()*B + C)/Math.sqrt(Math.pow(A, 2)+Math.pow(B, 2)) ;
            // 取距离最大的点（距离相同时取最后一个）
            if(dist ==  d)
            {
               farthest = points.get(i);
            }
         }
         this.simplify(start, farthest);
         this.simplify(farthest, end);
      }
      else{
         for (int i = bp + 1; i < ep; i++) {
            points.get(i).setIndex(-1);
         }
      }     
   }
}
