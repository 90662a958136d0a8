/* com_doctor6: no schema change in version 6 */
